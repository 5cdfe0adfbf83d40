// Stand-in replacement for the LeanCloud SDK and server (own code, written from the app's calls).
package com.avos.avoscloud;

/** Called on the main thread with the download progress, 0 to 100. */
public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
