/*
 * Preference page for the Spring jar library. It builds a WsLibraryConfig from the spring.jarlib
 * folder under the Spring plugin's new-app directory, adds a download scratch folder and a
 * localized label, and caches the result for the page.
 */
package com.bea.wstudio.spring.facet;

import com.bea.wstudio.spring.SpringResourceUtil;
import com.bea.wstudio.spring.resources.ResourceKeys;
import com.m7.util.UrlUtil;
import com.m7.wide.ConfigException;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.eclipse.library.WsLibraryConfig;
import com.m7.wide.eclipse.library.WsLibraryPreferencePage;
import com.m7.wide.webapp.WebAppPluginMetaData;

import java.io.File;
import java.net.URL;

public class SpringLibrariesPreferencePage extends WsLibraryPreferencePage
{
    private static final String        SPRING_MANAGER_NAME = "spring"; //$NON-NLS-1$
    
    private WsLibraryConfig mConfig;     
    
    @Override
    protected WsLibraryConfig getPropertiesConfig()
    {
        // Created lazily and then kept; if creation fails it returns null and the field stays
        // null, so the next call tries again.
        if( mConfig == null )
        {
            mConfig = createConfig();
        }
        
        return mConfig;
    }
    
    private static WsLibraryConfig createConfig()
    {
        try 
        {
            URL pluginUrl = WebAppPluginMetaData.getMetaDataByType( "com.m7.webapp.plugin.spring" ).getUrl();
            
            File newAppDir = UrlUtil.getUrlFile( UrlUtil.resolveUri( pluginUrl, "new-app/" ) );
        
            File jarlibDir = new File( newAppDir, "spring.jarlib" );
         
            WsLibraryConfig config = new WsLibraryConfig( jarlibDir, SPRING_MANAGER_NAME );
            
            // Downloads go to <scratch folder>/.jarlib/spring, named by the same manager name as
            // the config.
            File scratch = new File( WideEnv.getEnv().getScratchFolder(),
                                                        ".jarlib/" + SPRING_MANAGER_NAME );
        
            config.setDownloadScratchLocation( scratch );
            
            config.setLibraryLabel(SpringResourceUtil.getInstance()
                    .getMessage(ResourceKeys.facetBaseName(), "facet.title"));
            
            return config;
        
        } catch( ConfigException ex ) {
            
            // A missing or invalid plugin configuration is logged as a warning instead of being
            // thrown, and the caller gets null.
            LogMgr.getUnhandledExceptionLogger().warn( "SpringLibrariesPreferencePage.createConfig", ex );
            
            return null;
        }        
    }
}
