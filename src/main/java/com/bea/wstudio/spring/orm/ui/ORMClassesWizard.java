/*
 * A new-artifact wizard that, on finish, updates a chosen Spring beans file and generates four
 * classes per association from templates. addPages builds a shared ORMProperties, the associations
 * page and a template-directory chooser. performFinish first checks the beans file and the
 * optional overriding template directory, then runs the update inside a progress runnable passed
 * to the host project manager's modifyProject. Any exception from that work is stored in
 * mGenException and reported once progress returns. getAvailabilityError blocks the wizard when
 * the ORM plugin is disabled, or when the Hibernate or Spring version is too low for the chosen
 * provider.
 */
package com.bea.wstudio.spring.orm.ui;

import com.bea.wstudio.spring.SpringPlugin;
import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.orm.ORMBeansUpdater;
import com.bea.wstudio.spring.orm.ORMClassGenerator;
import com.bea.wstudio.spring.orm.ORMProperties;
import com.bea.wstudio.spring.orm.ORMProperties.Association;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.util.DebugUtil;
import com.m7.util.ExceptionUtil;
import com.m7.util.FileUtil;
import com.m7.util.StringUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.RunnableWithProgress;
import com.m7.wide.WideEnv;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.eclipse.dialog.SwingWizardWrapper;
import com.m7.wide.hibernate.HibernatePlugin;
import com.m7.wide.jstudio.newwizards.NewArtifactWizard;
import com.m7.wide.jstudio.util.TemplateDirChooserPage;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMProvider;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.INewWizard;

public class ORMClassesWizard extends NewArtifactWizard
{	
	/**
	 * A project property holding the overriding templates directory URI. It seeds the chooser page
	 * and is written back during generation, so the choice persists for the next run.
	 */
	static final String OVERRIDING_DIR_KEY = "spring.orm.genTemplates";

	private ORMProperties mORMProperties;
	private AssociationsPage mAssociationsPage;
	private TemplateDirChooserPage mTemplateDirChooserPage;
	/**
	 * Reset to null before each run, set by the generation runnable on failure, and read once
	 * progress returns.
	 */
	private Exception mGenException;
	
	public ORMClassesWizard()
	{
		// Used by the Eclipse wrapper below, which has no WebApp to pass.
		this(null);
	}
	
	public ORMClassesWizard(WebApp webApp)
	{
		super(webApp);
		setWindowTitle(SpringResourceUtil.
				getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.windowTitle"));				
	}
	
	public boolean needsProgress() {return true;}
	
	/**
	 * The checks run in order and the first failing one supplies the message. When all pass, the
	 * superclass result is returned.
	 */
	public String getAvailabilityError()
	{		
		// First, check if an ORM provider has been configured
		WebApp webApp = getPlugin().getWebApp();
		ORMPlugin plugin = (ORMPlugin)webApp.getPlugin("com.m7.webapp.plugin.orm");
		if (!plugin.isEnabled())
		{			
			// The names of all ORM providers are joined into the message so the user sees which
			// ones could be configured.
			ORMProvider[] providers = ORMProvider.getORMProviders(getWebApp());
			List providerNames = new ArrayList(providers.length);
			for (int i = 0; i < providers.length; i++)
				providerNames.add(providers[i].getDisplayName());			
			return SpringResourceUtil.getInstance().getMessage(
					ResourceKeys.actionBaseName(), "newWizard.ormClasses.noorm",
					getWebApp().getProject().getProjectName(),
					StringUtil.listToStr(providerNames, ", "));
		}
		
		// Check for required provider version for the selected ORM
		String provider = ORMClassGenerator.getOrmProvider(webApp);
		// Hibernate needs a version number above 1, and JPA needs at least
		// SpringPlugin.SPRING_2_0. Any other provider passes with no version check.
		if (provider.equals(ORMClassGenerator.HIBERNATE))
		{
			HibernatePlugin hibPlugin = (HibernatePlugin)webApp.getPlugin("com.m7.webapp.plugin.hibernate");
			if (hibPlugin.getHibernateVersion() <= 1)
				return SpringResourceUtil.
					getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.invalidHibVersion");
		}
		else if (provider.equals(ORMClassGenerator.JPA))
		{
			SpringPlugin springPlugin = (SpringPlugin)webApp.getPlugin("com.m7.webapp.plugin.spring");
			if (springPlugin.getSpringVersion() < SpringPlugin.SPRING_2_0)
				return SpringResourceUtil.
					getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.invalidSpringVersion");
		}		
		
		return super.getAvailabilityError();	
	}
	
	public void addPages()
	{
		// The same ORMProperties supplies the page's initial rows and saved beans file, and it
		// receives the final associations in performFinish.
		mORMProperties = new ORMProperties(getWebApp());
		mAssociationsPage = new AssociationsPage(mORMProperties);
		addPage(mAssociationsPage);		
		// The chooser starts from the plugin's default template directory and the override saved
		// in the project property.
		mTemplateDirChooserPage = new TemplateDirChooserPage(getWebApp().getProject(),
			getDefaultTemplatesDir(), getWebApp().getProject().getProperty(OVERRIDING_DIR_KEY),				
			SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "newWizard.ormClasses.templOverride"));
		addPage(mTemplateDirChooserPage);
	}
	
	public String getPluginType() {return "com.m7.webapp.plugin.spring";}
	
	public boolean performFinish()
	{
		final WebApp webApp = getWebApp();
		final List associations = mAssociationsPage.getAssociations();
		final String beansFileUri = mAssociationsPage.getBeansFileUri();
		final SpringPlugin plugin = (SpringPlugin)getPlugin();		
		// The relative URI is resolved against the project folder, and a missing file returns
		// false before any work starts.
		File beansFile = new File(webApp.getProject().getProjectFolder(), beansFileUri);
		if (!beansFile.exists())
		{
			MessageDialog.showError("The file " + beansFile.getName() + " does not exist.");
			return false;
		}
		final URL beansFileUrl = FileUtil.getFileUrl(beansFile);
		
		final String overridingTemplDirUri = mTemplateDirChooserPage.getOverridingDirUri();	
		// A null URI means only the default templates are used. A non-null one must exist under
		// the project folder.
		final File overridingTemplDir = overridingTemplDirUri != null? new File(webApp.
			getProject().getProjectFolder(), overridingTemplDirUri) : null;
		if ((overridingTemplDir != null) && !overridingTemplDir.exists())
		{
			MessageDialog.showError("The overriding templates directory " + overridingTemplDirUri + " does not exist.");
			return false;
		}
		
		// Cleared so that a failure from an earlier attempt cannot fail this run.
		mGenException = null;				
		RunnableWithProgress progRunnable = new RunnableWithProgress()
		{
			public void run(final ITaskProgress progress)
			{
				Runnable genRunnable = new Runnable()
				{
					public void run()
					{						
						try
						{
							// Four units per association, one per generated class, plus three for
							// the beans update, generator creation and saving properties. For
							// example, two associations give 11 units.
							progress.start("", associations.size() * 4 + 3);
							progress.setMessage(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
								"updating", UrlUtil.getUrlFileName(beansFileUrl)));
													
							// The override is saved before anything else, so it is kept even if a
							// later step fails.
							webApp.getProject().setProperty(OVERRIDING_DIR_KEY, overridingTemplDirUri);
							ORMBeansUpdater beansUpdater = new ORMBeansUpdater(plugin, beansFileUrl);
							beansUpdater.updateSpringFile(associations);
							progress.tasksCompleted(1);
							ORMClassGenerator generator = new ORMClassGenerator(plugin,
								getDefaultTemplatesDir(), overridingTemplDir, beansFileUrl, beansUpdater);
							progress.tasksCompleted(1);
							
							// Each association yields its service interface, service class, DAO
							// interface and DAO class in that order, and each adds one progress
							// unit.
							for (Iterator iter = associations.iterator(); iter.hasNext(); )
							{
								Association assoc = (Association)iter.next();		
								generate(generator, assoc.getServiceInterfaceName(), assoc, progress);
								generate(generator, assoc.getServiceClassName(), assoc, progress);								
								generate(generator, assoc.getDaoInterfaceName(), assoc, progress);					
								generate(generator, assoc.getDaoClassName(), assoc, progress);							
							}
							
							progress.setMessage(SpringResourceUtil.getInstance().getMessage(
								ResourceKeys.actionBaseName(), "updatingProjectFile"));
							// Reached only if every class was generated, because any exception
							// jumps to the catch and skips saving.
							mORMProperties.set(associations, beansFileUri);
							progress.tasksCompleted(1);
						}
						catch (Exception ex)
						{
							mGenException = ex;
						}	
					}
				};
				
				// Run the generation as a modification of the host project.
				WideEnv.getEnv().getHostProjectMgr().modifyProject(genRunnable);
			}
		};
		
		getWizardDialog().progress(progRunnable, false);
		
		boolean succeeded = true;
		// On failure the message is shown and false is returned; the stack trace is printed only
		// in debug builds.
		if (mGenException != null)
		{
			MessageDialog.showError(ExceptionUtil.getExceptionMessage(mGenException));		
			succeeded = false;
			if (DebugUtil.isDebugBuild())
				mGenException.printStackTrace();							
		}
		
		return succeeded;
	}
	
	private File getDefaultTemplatesDir()
	{	
		SpringPlugin plugin = (SpringPlugin)getPlugin();
		// Resolves "orm/" against the Spring plugin's metadata URL and converts the result to a
		// File.
		return UrlUtil.getUrlFile(UrlUtil.resolveUri(plugin.getMetaData().getUrl(), "orm/"));
	}
	
	/**
	 * Sets the progress message, generates one class and advances one unit. Exceptions propagate
	 * to the caller, which stops the loop.
	 */
	private void generate(ORMClassGenerator generator, String className, Association assoc, ITaskProgress progress)
		throws Exception
	{		
		progress.setMessage(SpringResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "generating", className));
		generator.generateClass(className, assoc);
		progress.tasksCompleted(1);
	}
	
	/** Wraps the wizard for use as an Eclipse new wizard. */
	public static class EclipseORMClassesWizard extends SwingWizardWrapper implements INewWizard
	{
		public EclipseORMClassesWizard() {super(new ORMClassesWizard());}
	}
}
