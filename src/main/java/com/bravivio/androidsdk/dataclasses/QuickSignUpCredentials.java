/*
 * Package-private username and password pair, held as a field by Session and by
 * KeepOnlineStatusResult.
 */
package com.bravivio.androidsdk.dataclasses;

class QuickSignUpCredentials {
    public String username;
    public String password;

    public String debugString() {
        return "QuickSignUpCredentials{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
