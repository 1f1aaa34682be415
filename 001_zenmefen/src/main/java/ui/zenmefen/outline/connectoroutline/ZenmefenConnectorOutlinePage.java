package ui.zenmefen.outline.connectoroutline;

import zenmefen.Zenmefen;
import zenmefen.options.ZenmeFenStopException;
import zenmefen.options.Options;
import zenmefen.tools.connectorparser.ConnectorParser;
import zenmefen.tools.connectorparser.PConnector;
import zenmefen.tools.jascoparser.ZenmefenParserTokenManager;
import zenmefen.tools.jascoparser.JavaCharStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

import ui.zenmefen.editors.connectoreditor.ZenmefenConnectorEditor;
import ui.zenmefen.outline.ZenmefenOutlinePage;
import ui.zenmefen.outline.connectoroutline.domainmodel.ZenmefenConnectorOutlineRoot;
import ui.zenmefen.util.ProjectClassLoader;

/**
 * Represents the connector outline page.
 */
public class ZenmefenConnectorOutlinePage extends ZenmefenOutlinePage
{
	private ZenmefenConnectorOutlineRoot root;
	private ZenmefenConnectorEditor editor;

	/**
	 * Creates a new connector outline page with the given context menu id.
	 * 
	 * @param contextMenuId the context menu id for this connector outline page.
	 * @param editor the connector editor containing the connector for which the outline view is shown.
	 * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#ContentOutlinePage(String, IEditorPart)
	 */
	public ZenmefenConnectorOutlinePage(String contextMenuId, JavaEditor editor)
	{
		// The cast requires a ZenmefenConnectorEditor. refresh() later reads that editor's input
		// through this field.
		super(contextMenuId, editor);
		this.editor = (ZenmefenConnectorEditor)editor;
	}

	/**
	 * @see org.eclipse.ui.part.IPage#setFocus()
	 */
	public void setFocus()
	{
		treeViewer.getTree().setFocus();
	}

	/**
	 * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		// setInput may already have run before the control exists. Passing this.root here picks up
		// any root it built.
		this.treeViewer = createViewer(parent);

		treeViewer.setInput(this.root);
		this.treeViewer.expandAll();
		createSelectionChangedListener();
	}

	/**
	 * Creates the tree viewer.
	 * 
	 * @param parent the parent UI component.
	 * @return the created tree viewer.
	 */
	private TreeViewer createViewer(Composite parent)
	{
		TreeViewer viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		
		viewer.setContentProvider(new ZenmefenConnectorOutlineContentProvider());
		viewer.setLabelProvider(new ZenmefenConnectorOutlineLabelProvider());
	
		return viewer;
	}

	/**
	 * Set the Java editor input.
	 * 
	 * @param editorInput the Java editor input (it must be a {@link org.eclipse.ui.IFileEditorInput}).
	 */
	public void setInput(IEditorInput editorInput)
	{
		// The cast requires a file-backed editor input. root stays null when the file is not a
		// .con file or when parsing threw one of the exceptions caught in getRoot.
		this.root = getRoot((IFileEditorInput)editorInput);
		// The viewer is null until createControl has run. In that case only the root is stored,
		// and createControl hands it to the viewer later.
		if (this.treeViewer != null)
		{
			treeViewer.setInput(this.root);
			this.treeViewer.expandAll();
		}
	}

	/**
	 * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#getControl()
	 */
	public Control getControl()
	{
		// Null until createControl has created the viewer.
		if (this.treeViewer != null)
			return treeViewer.getControl();
		else
			return null;
	}

	/**
	 * Gets the root element of the tree, which is for this connector outline page a connector root.
	 * 
	 * @param fileEditorInput the file which contains the connector.
	 * @return the root element of the connector outline tree.
	 */
	private ZenmefenConnectorOutlineRoot getRoot(IFileEditorInput fileEditorInput)
	{
		ZenmefenConnectorOutlineRoot root = null;
		
		try
		{
			IFile conFile = fileEditorInput.getFile();
			// Connector parsing resolves types against the project. So the ZenmeFen options class
			// loader is switched to one built from the file's Java project, and its URLs are added
			// to the ZenmeFen classpath before the parser runs.
			ProjectClassLoader pcl = new ProjectClassLoader();
			URL[] urls = pcl.extendClassLoader(JavaCore.create(conFile.getProject()));
			// remember the current class loader
			ClassLoader cl = Options.getClassLoader();
			
			Options.setClassLoader(pcl.getLoader());
			Zenmefen.addToClassPath(pcl.makeClassPath(urls));
			
			// only parse connector (.con) and traversal connector (.trv) files
			String extension = conFile.getFileExtension();
			// getFileExtension returns null for a file without an extension, hence the null check.
			if (extension != null && (extension.equals("con") || extension.equals("trv")))
			{
				// the file's place in the file system, also for a project outside the workspace
				String conName = conFile.getLocation().toOSString();
				FileInputStream stream = new FileInputStream(conName);
				// Line and column counting both start at 1.
				JavaCharStream charStream = new JavaCharStream(stream, 1, 1);
				ZenmefenParserTokenManager scanner = new ZenmefenParserTokenManager(charStream);
				ConnectorParser parser = new ConnectorParser(scanner, conName);
				PConnector connector;
		
				// Exits are disallowed only while start() runs. After a syntax error the outline
				// shows what was parsed up to it.
				boolean systemExit = Options.systemExitAllowed();
				Options.setSystemExitAllowed(false);
				
				// parse the connector
				try {
					parser.start();
				} catch (ZenmeFenStopException e) {
				} finally {
					Options.setSystemExitAllowed(systemExit);
					stream.close();
				}
				
				connector = parser.getParsedConnector();
				root = new ZenmefenConnectorOutlineRoot(connector);
			}
			// set the current class loader to the original one
			Options.setClassLoader(cl);
		}
		catch (IOException e)
		{
			// this can never occur, because the input is an existing connector file
			e.printStackTrace();
		}
		catch (ZenmeFenStopException e)
		{
			// this should really never occur, stopping ZenmeFen is not needed
			e.printStackTrace();
		}
		
		// Null for a non-.con file or when either exception was caught.
		return root;
	}

	/**
	 * Reparses the input file of the connector outline view
	 */
	public void refresh()
	{
		// getRoot reads the file from disk. The outline therefore shows the last saved contents,
		// not unsaved editor text.
		setInput(this.editor.getEditorInput());
	}
}
