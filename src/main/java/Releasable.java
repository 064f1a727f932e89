// Marker for the holders of level resources (SpriteCache and DialogScreen).
public interface Releasable
{
}
