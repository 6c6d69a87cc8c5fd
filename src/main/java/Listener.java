/**
 * Receives the engine instance that raised the event.
 */
interface Listener {
  void onEvent(GameEngine game);
}
