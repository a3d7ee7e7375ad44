/**
 * GameCanvas creates one and drops it; DarkLight loads the resources itself.
 */
public class ResourceLoader
{
}
