// Stand-in for Flutter's texture registry (the host program is not served here): the engine's
// textures, handed to plug-ins through their binding. Nothing here calls a member of it.
package plugins;

/**
 * Empty, unlike Flutter's, which creates and registers textures.
 */
public interface TextureRegistry {
}
