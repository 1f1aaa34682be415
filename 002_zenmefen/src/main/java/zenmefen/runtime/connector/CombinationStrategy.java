package zenmefen.runtime.connector;

/**
 * Filters the hooks a connector found for one joinpoint, e.g. removes one when another applies.
 */
public interface CombinationStrategy {

	HookList validateCombinations(HookList hookList);
}
