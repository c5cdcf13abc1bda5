// Stand-in for the OpenInstall SDK's error (com.fm.openinstall), not the real SDK.
// The stand-in reports no errors, so none is ever made.
package com.fm.openinstall.model;

public final class Error {
    private Error() {
    }

    public boolean shouldRetry() {
        return false;
    }
}
