/**
 * Handler whose methods all do nothing; isAvailable always reports false.
 */
class NoOpHandler {
    /**
     * Always false, because this handler plays nothing.
     */
    boolean isAvailable() {
        return false;
    }

    void onStart() {
    }

    void onPause() {
    }

    void onNextStage() {
    }

    void onTick() {
    }

    void onEnemyDestroyed(int loops) {
    }

    void onStop() {
    }

    void onHit() {
    }

    void onGameOver(boolean enabled) {
    }

    void onStageCleared() {
    }

    void vibrate() {
    }
}
