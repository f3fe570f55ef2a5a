/*
 * Shows the ORM associations held by ORMProperties in a single-selection table and lets the user
 * pick a Spring beans file from the Spring plugin's configured list. The inner table model builds
 * one row object per association. Each row wraps the live Association and, when it already had a
 * service name, a clone of its starting state, which the editor and the removal warning use. Row
 * inserts and removals re-lay out the page, recheck completion and refresh the table heading. The
 * page is complete only while a beans file is selected, and getAssociations and getBeansFileUri
 * read the results back.
 */
package com.bea.wstudio.spring.orm.ui;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.orm.ORMProperties;
import com.bea.wstudio.spring.orm.ORMProperties.Association;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.jstudio.tags.table.RowObject;
import com.m7.wide.jstudio.tags.table.RowTableModel;
import com.m7.wide.jstudio.tags.table.RowTablePanel;
import com.m7.wide.jstudio.util.UrlListRenderer;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

class AssociationsPage extends WizardPage
{
	/**
	 * The table has two columns: SERVICE_COL shows the service name, and any other index shows the
	 * entity class names.
	 */
	private static int COUNT_COLS = 2;
	private static int SERVICE_COL = 0;

	private ORMProperties mORMProperties;
	private WebApp mWebApp;
	private RowTablePanel mAssocTablePanel;
	private JLabel mTableLabel;
	private JComboBox mBeansFileUrlCombo;

	public AssociationsPage(ORMProperties ormProperties)
	{
		mORMProperties = ormProperties;
		mWebApp = mORMProperties.getWebApp();
		setTitle(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.label"));
		setDescription(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.desc"));
		setPageComplete(false);
	}

	/**
	 * Returns the Association objects held by the rows, in table order. These are the same
	 * instances that editRow edits in place, so edits show up here without being copied back.
	 */
	public List getAssociations()
	{
		List result = new ArrayList();
		List rowObjects = ((RowTableModel)mAssocTablePanel.getTable().getModel()).getRowObjects();
		for (Iterator iter = rowObjects.iterator(); iter.hasNext(); )
		{
			AssocRowObject aro = (AssocRowObject)iter.next();			
			result.add(aro.mAssoc);
		}
		return result;
	}
	
	/**
	 * Turns the selected URL into a path relative to the project folder. It is null when nothing
	 * is selected, for example when the combo is empty, and checkPageComplete treats that as
	 * incomplete.
	 */
	public String getBeansFileUri()
	{
		URL url = (URL)mBeansFileUrlCombo.getSelectedItem();
		if (url == null)
			return null;
		return UrlUtil.makeRelative(mWebApp.getProject().getProjectFolderUrl(), url);
	}
	
	protected void createContents()
	{
		setLayout(new BorderLayout());
		setBorder(EMPTY_BORDER);
		
		GridPanel panel = new GridPanel(2);
		// The label, table panel and combo are created here, so this call must come before they
		// are added to the panel.
		createControls();
		panel.add(mTableLabel, 2);
		panel.add(mAssocTablePanel, 2, 0, 0, false, true);
		
		panel.add(new JLabel(SpringResourceUtil.
				getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.beansFileLabel1")), 2, 0, 10);

		panel.add(new JLabel(SpringResourceUtil.
				getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.beansFileLabel2")), 2, 0, -5);
		panel.add(new JLabel(SpringResourceUtil.
				getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.beansFileLabel3")));
		panel.add(mBeansFileUrlCombo);
		
		add(panel, BorderLayout.CENTER);
	}
	
	private void createControls()
	{
		AssocTableModel model = new AssocTableModel();
		mAssocTablePanel = new RowTablePanel(model);		
		mAssocTablePanel.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		mTableLabel = new JLabel();
		
		// The combo lists the beans file URLs from the Spring plugin's configuration. A URI saved
		// earlier in ORMProperties is resolved against the project folder and preselected;
		// otherwise the first entry is chosen, if there is one.
		SpringPlugin plugin = (SpringPlugin)mWebApp.getPlugin("com.m7.webapp.plugin.spring");
		mBeansFileUrlCombo = new JComboBox(plugin.getSpringConfig().getBeansFilesUrls().toArray());
		mBeansFileUrlCombo.setRenderer(new UrlListRenderer(mWebApp, true));
		String uri = mORMProperties.getBeansFileUri();
		if (uri != null)
			mBeansFileUrlCombo.setSelectedItem(UrlUtil.resolveUri(mWebApp.getProject().getProjectFolderUrl(), uri));
		else if (mBeansFileUrlCombo.getItemCount() != 0)
			mBeansFileUrlCombo.setSelectedIndex(0);
		// The listener is registered after the initial selection, and completion is checked once
		// explicitly below, so the page state matches the preselected file.
		mBeansFileUrlCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkPageComplete();
			}
		});
			
		checkPageComplete();
		syncTableLabel();
	}
	
	/**
	 * Completion depends only on a beans file being selected, and any earlier error message is
	 * cleared on each check.
	 */
	private void checkPageComplete()
	{
		setPageComplete(getBeansFileUri() != null);
		
		setError(null);		
	}
	
	/**
	 * The heading text depends only on whether the table has any rows.
	 */
	private void syncTableLabel()
	{
		String label;
		List rowObjects = ((RowTableModel)mAssocTablePanel.getTable().getModel()).getRowObjects();
		if (!rowObjects.isEmpty())
			label = SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.assocLabel1");
		else
			label = SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.assocLabel2");	
		
		mTableLabel.setText(label);
	}
	
	private class AssocTableModel extends RowTableModel
	{				
		public AssocTableModel()
		{
			// Sorting is off so that row order stays the order of ORMProperties' associations,
			// which getAssociations returns.
			setSortable(false);
			
			List associations = mORMProperties.getAssociations();
			int count = associations.size();
			List rowObjects = new ArrayList(count);
			for (int i = 0; i < count; i++)
			{
				Association assoc = (Association)associations.get(i);				
				rowObjects.add(new AssocRowObject(assoc));
			}
			
			setRowObjects(rowObjects);
		}
		
		/**
		 * Rows added through the table panel wrap a newly constructed Association.
		 */
		public RowObject createRowObject()
		{
			return new AssocRowObject(new Association());
		}
		
		public int getColumnCount() {return COUNT_COLS;}
		
		public String getColumnName(int col)
		{
			if (col == SERVICE_COL)
				return SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "services");
			else
				return SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "ormEntities");
		}
		
		/**
		 * After the row is added, the page is laid out again so the table resizes, and completion
		 * and the heading are refreshed.
		 */
		public int insertRow(RowObject obj)
		{
			int row = super.insertRow(obj);
			invalidate();
			validate();
			checkPageComplete();		
			syncTableLabel();
			return row;
		}
		
		public void removeRow(int row)
		{
			// The row object is fetched before super.removeRow, while the index still refers to
			// it.
			List rowObjects = ((RowTableModel)mAssocTablePanel.getTable().getModel()).getRowObjects();
			AssocRowObject aro = (AssocRowObject)rowObjects.get(row);
			super.removeRow(row);
			invalidate();
			validate();
			checkPageComplete();
			syncTableLabel();
			// The warning appears only when the removed row had a saved original, that is, when
			// its association had a service name when the row was built.
			if (aro.mOrigAssoc != null)
				AssociationsPage.this.setWarning(SpringResourceUtil.getInstance().
					getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.removeServiceWarn"));
		}
	}
	
	private class AssocRowObject implements RowObject
	{		
		/**
		 * Edited in place by editRow and returned by getAssociations.
		 */
		private Association mAssoc;
		/**
		 * A clone taken at construction when the service name is non-null; otherwise it stays
		 * null.
		 */
		private Association mOrigAssoc;
		
		public AssocRowObject(Association assoc)
		{
			mAssoc = assoc;
			if (mAssoc.getServiceName() != null)
				mOrigAssoc = (Association)assoc.clone();
		}
		
		public Object getValueAt(int col)
		{
			if (col == SERVICE_COL)
				return mAssoc.getServiceName();
			
			// Short class names go into a TreeSet, so they are sorted and duplicates merge. For
			// example, short names Order and Customer display as "Customer, Order".
			Collection names = new TreeSet();
			for (Iterator iter = mAssoc.getEntityClassNames().iterator(); iter.hasNext(); )
			{
				String className = (String)iter.next();
				names.add(ObjectUtil.getClassName(className));
			}
			return StringUtil.listToStr(names, ", ");
		}
		
		/**
		 * Cells are never set through the table; this asserts when assertions are enabled, and all
		 * changes go through editRow.
		 */
		public void setValueAt(int col, Object value) {assert(false);}
		
		public boolean editRow()
		{	
			// The editor receives every current association together with this row's live and
			// original association, and its result is returned as the edit outcome.
			AssociationEditor editor = new AssociationEditor(getAssociations(), mWebApp);
			return editor.edit(mAssoc, mOrigAssoc);
		}		
	}
}
