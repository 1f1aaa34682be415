package zenmefen.runtime.aspect;

/**
 * Code of a connector that is run on every hook an aspect factory creates.
 */
public interface HookInitializer {

	void init(IHook hook);
}
