package zenmefen.tools.connectorparser;

import java.util.Iterator;
import java.util.Vector;

import zenmefen.tools.jascoparser.PJAsCoParseElement;

/**
 * A hook instance of a connector, e.g. "p.Logger.Trace hook0 = new p.Logger.Trace(* *.*(*));":
 * aspect package p, aspect type Logger, hook type Trace, name hook0, its parameters and the
 * aspect factory keyword (perobject, ...) if any.
 */
public class PCutpointDeclaration extends PJAsCoParseElement implements Cloneable {

	/**
	 * Must not be null; "" stands for the default package and drops the leading dot from the names
	 * below.
	 */
	private String aspectPackage = "";
	private String aspectType;
	private String cutpointType;
	private String cutpointDeclarationName;
	/**
	 * null means no factory keyword was written; hasAspectFactory tests exactly this.
	 */
	private String aspectFactory = null;
	private PCutpointDeclarationParameters parameters = new PCutpointDeclarationParameters();
	private Vector abstractImplementations = new Vector();

	public PCutpointDeclaration(String aspectPackage, String aspectType, String cutpointType, String name) {
		this.aspectPackage = aspectPackage;
		this.aspectType = aspectType;
		this.cutpointType = cutpointType;
		this.cutpointDeclarationName = name;
	}

	/**
	 * A shallow copy: the copy shares the parameters and the abstract implementations with this
	 * one. The class is Cloneable, so Object.clone does not throw here.
	 */
	public PCutpointDeclaration copy() {
		try {
			return (PCutpointDeclaration) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public String getAspectPackage() {
		return aspectPackage;
	}

	public String getAspectType() {
		return aspectType;
	}

	/**
	 * The name of the aspect bean's field in the generated connector.
	 */
	public String getAspectClasssName() {
		return aspectType;
	}

	public String getFullAspectBeanClassName() {
		// p and Logger give p.Logger; an empty package gives Logger.
		return aspectPackage.equals("") ? aspectType : aspectPackage + "." + aspectType;
	}

	public String getCutpointType() {
		return cutpointType;
	}

	public void setCutpointType(String type) {
		cutpointType = type;
	}

	public String getCutpointDeclarationName() {
		return cutpointDeclarationName;
	}

	public void setCutpointDeclarationName(String name) {
		cutpointDeclarationName = name;
	}

	/**
	 * The qualified type as written in the connector, e.g. p.Logger.Trace.
	 */
	public String getClassName() {
		return getFullAspectBeanClassName() + "." + cutpointType;
	}

	/**
	 * The name of the generated hook class, e.g. p.Logger_Trace.
	 */
	public String getFullClassName() {
		return getFullAspectBeanClassName() + "_" + cutpointType;
	}

	public boolean hasAspectFactory() {
		return aspectFactory != null;
	}

	public String getAspectFactory() {
		return aspectFactory;
	}

	public void setAspectFactory(String factory) {
		aspectFactory = factory;
	}

	public PCutpointDeclarationParameters getCutpointDeclarationParameters() {
		return parameters;
	}

	public Iterator getAbstractImplementations() {
		return abstractImplementations.iterator();
	}

	/**
	 * Kept in insertion order, the order getAbstractImplementations returns them in.
	 */
	public void addAbstractImplementation(PAbstractImplementation i) {
		abstractImplementations.add(i);
	}
}
