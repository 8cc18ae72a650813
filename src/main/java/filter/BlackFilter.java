/*
 * Holds the id that FilterCache.black made for its size. draw gives 0 before init or after
 * release, and an init with a new size makes FilterCache replace the shared texture.
 */
package filter;

/**
 * A black frame of the given size, sent when the beauty filter cannot draw. The texture is the one
 * FilterCache keeps for the context, so the id draw() gave stays valid after release().
 */
public class BlackFilter {

    private int texture;

    public void init(int width, int height) {
        texture = FilterCache.black(width, height);
    }

    /** The black texture's id. */
    public int draw() {
        return texture;
    }

    /** Drops the reference; FilterCache.clear() frees the texture with the context. */
    public void release() {
        texture = 0;
    }
}
