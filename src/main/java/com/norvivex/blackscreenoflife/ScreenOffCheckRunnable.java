/*
 * A delayed check that shows the warning only if no newer token has been issued since it was
 * created. currentToken is read under tokenLock so the comparison agrees with other threads that
 * change it.
 */
package com.norvivex.blackscreenoflife;

final class ScreenOffCheckRunnable implements Runnable {
    /**
     * This is the runnable which shows the warning if its token is still the current one.
     */
    final ScreenOffService service;
    @Override
    public final void run() {
        boolean currentTokenMatches;
        synchronized (this.service.tokenLock) {
            currentTokenMatches = (this.token == this.service.currentToken);
        }
        // An outdated runnable returns without any effect.
        if (currentTokenMatches) {
            this.service.showWarning();
        }
        return;
    }
    /**
     * Constructs a runnable which displays the warning.
     * @param service A reference to the service.
     * @param token The warning dialog token.
     */
    public ScreenOffCheckRunnable(ScreenOffService service, int token) {
        this.service = service;
        this.token = token;
    }
    private int token;
}
