package zenmefen.runtime.aspect;

import java.util.Hashtable;

import zenmefen.util.RegexpMatcher;

/**
 * One signature pattern of a connector, e.g. "void q.C.m(int, *)"; each part may be "*".
 */
public class MethodSignature implements ISignatureMatcher {

	private String pattern;
	private String classPattern;
	// signature -> Boolean: a program has a fixed set of trapped signatures
	private Hashtable results = new Hashtable();

	public MethodSignature(String pattern) {
		this.pattern = pattern.trim();
		// "<return> <class>.<method>(<params>)": the class is the part before the last dot
		String s = this.pattern;
		// E.g. "void q.C.m(int, *)" becomes "void q.C.m", then "q.C.m", then class "q.C". "void
		// m(*)" has no dot and gives "*".
		int i = s.indexOf('(');
		if (i != -1) s = s.substring(0, i);
		s = s.trim();
		s = s.substring(s.lastIndexOf(' ') + 1);
		i = s.lastIndexOf('.');
		classPattern = i == -1 ? "*" : s.substring(0, i);
	}

	public String getPattern() {
		return pattern;
	}

	public boolean matches(String signature) {
		Boolean b = (Boolean) results.get(signature);
		if (b == null) {
			// Computed once per signature; the table gains one entry per distinct signature asked.
			b = Boolean.valueOf(RegexpMatcher.match(pattern, signature));
			results.put(signature, b);
		}
		return b.booleanValue();
	}

	public boolean mayMatchClass(String className) {
		return RegexpMatcher.match(classPattern, className);
	}

	public String toString() {
		return pattern;
	}
}
