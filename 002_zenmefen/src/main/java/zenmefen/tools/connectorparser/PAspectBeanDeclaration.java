package zenmefen.tools.connectorparser;

/**
 * The declaration of the aspect bean shared by the hook instances of one aspect type.
 */
public class PAspectBeanDeclaration {

	/**
	 * E.g. "new p.A()".
	 */
	private String declarationString;

	public PAspectBeanDeclaration(String declarationString) {
		this.declarationString = declarationString;
	}

	public String getDeclarationString() {
		return declarationString;
	}
}
