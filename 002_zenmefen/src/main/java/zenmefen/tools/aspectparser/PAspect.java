package zenmefen.tools.aspectparser;

import java.util.Iterator;
import java.util.Vector;

import zenmefen.tools.jascoparser.PImports;
import zenmefen.tools.jascoparser.PJAsCoParseElement;
import zenmefen.util.generators.GPackage;

/**
 * A parsed aspect: its package, imports, name, the fields and methods of the aspect bean and its
 * hooks.
 */
public class PAspect extends PJAsCoParseElement {

	private GPackage thePackage = new GPackage("");
	private PImports imports = new PImports();
	private String aspectName;
	private Vector fields = new Vector();
	private Vector methods = new Vector();
	private PCutpoints cutpoints = new PCutpoints();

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

	public PCutpoints getCutpoints() {
		return cutpoints;
	}
}
