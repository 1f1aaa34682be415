package zenmefen.tools.aspectparser;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * The constructor of a hook: its abstract method parameters and its pointcut.
 */
public class PCutpointConstructor extends PJAsCoParseElement {
}
