/*
 * Acts as a one-shot signal: setEvent wakes a thread blocked in waitFor, or records a pending
 * wake-up when none waits. The next waitFor consumes that pending flag without blocking; otherwise
 * it blocks up to 60 seconds.
 */
package com.lanvilor.sdk.upload;

class WakeUpEvent {
    private Boolean isWait = false;
    private Boolean isWakeUp = false;

    private Boolean getIsWait() {
        return isWait;
    }

    private void setIsWait(Boolean value) {
        isWait = value;
    }

    private Boolean getIsWakeUp() {
        return isWakeUp;
    }

    private void setIsWakeUp(Boolean value) {
        isWakeUp = value;
    }

    private synchronized void waitFor(long millis) throws InterruptedException {
        if (!getIsWakeUp()) {
            setIsWait(true);
            try {
                this.wait(millis);
            } finally {
                setIsWait(false);
            }
        } else {
            setIsWakeUp(false);
        }
    }

    public void waitFor() throws InterruptedException {
        waitFor(60 * 1000);
    }

    public synchronized void setEvent() {

        if (getIsWait()) {
            try {
                this.notifyAll();
            } catch (Exception e) {
            }
        } else {
            setIsWakeUp(true);
        }

    }
}
