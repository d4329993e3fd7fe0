// Stand-in for the Egret runtime's player interface (the engine is not rebuilt here): only the
// callback type that the launcher registers for the game's external calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
