/**
 * Handler whose methods all do nothing; isBusy always reports false.
 */
class NoOpHandler {
    /**
     * Always false, because this handler never has work in progress.
     */
    boolean isBusy() {
        return false;
    }

    void onStart() {
    }

    void onPause() {
    }

    void onResume() {
    }

    void onTick() {
    }

    void onKey(int keyCode) {
    }

    void onStop() {
    }

    void onHit() {
    }

    void onToggle(boolean enabled) {
    }

    void onReset() {
    }

    void onDone() {
    }
}
