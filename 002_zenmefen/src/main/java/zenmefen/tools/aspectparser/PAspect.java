package zenmefen.tools.aspectparser;

import java.util.Iterator;
import java.util.Vector;

import zenmefen.tools.jascoparser.PImports;
import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.tools.jascoparser.PJavaCodes;
import zenmefen.util.generators.GPackage;

/**
 * A parsed aspect: its package, imports, name, the fields and methods of the aspect bean and its
 * hooks. The package's documentation is its line; the Java code of the bean's members is kept in
 * its order for the compiler.
 */
public class PAspect extends PJAsCoParseElement {

	/**
	 * An aspect without a package statement keeps the empty package name, which the parser checks
	 * for.
	 */
	private GPackage thePackage = new GPackage("");
	private PImports imports = new PImports();
	private String aspectName;
	/**
	 * The fields and methods hold PField and PMethod elements.
	 */
	private Vector fields = new Vector();
	private Vector methods = new Vector();
	private PCutpoints cutpoints = new PCutpoints();
	private PJavaCodes javaCodes = new PJavaCodes();
	private String classHeader = "";
	private int modifiers = 0;

	public GPackage getPackage() {
		return thePackage;
	}

	public void setPackage(GPackage p) {
		thePackage = p;
	}

	public PImports getImports() {
		return imports;
	}

	public String getAspectName() {
		return aspectName;
	}

	public void setAspectName(String name) {
		aspectName = name;
	}

	public Iterator getFields() {
		return fields.iterator();
	}

	public void addField(Object field) {
		fields.add(field);
	}

	public Iterator getMethods() {
		return methods.iterator();
	}

	public void addMethod(Object method) {
		methods.add(method);
	}

	/**
	 * The class declaration as written, up to its '{', e.g. "class Logger extends Base".
	 */
	public String getClassHeader() {
		return classHeader;
	}

	public int getModifiers() {
		return modifiers;
	}

	/**
	 * The modifiers are set together with the header, since both come from the same declaration.
	 */
	public void setClassHeader(String header, int modifiers) {
		classHeader = header;
		this.modifiers = modifiers;
	}

	public PJavaCodes getJavaCodes() {
		return javaCodes;
	}

	public PCutpoints getCutpoints() {
		return cutpoints;
	}
}
