/**
 * Lets an object be handed the game engine it works with.
 */
interface Listener {
  void setEngine(GameEngine game);
}
