// Stand-in for the IDE: the entities mapped by the project's src/**/*.hbm.xml files.
package com.m7.wide.orm.artifacts;

import com.m7.util.FileUtil;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.mldoc.ElementIteratorUtil;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.project.WebProject;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public class EntityArtifactUtil {
    private static final String MAPPING_TYPE = "text/xml/hibernate-mapping";

    public static Collection getEntityArtifacts(WebProject project) {
        List<EntityArtifact> result = new ArrayList<>();
        Path src = project.getProjectFolder().toPath().resolve("src");
        if (!Files.isDirectory(src))
            return result;
        List<Path> files;
        try (Stream<Path> paths = Files.walk(src)) {
            files = paths.filter(p -> p.toString().endsWith(".hbm.xml")).sorted().toList();
        } catch (IOException e) {
            return result;
        }
        for (Path file : files) {
            URL url = FileUtil.getFileUrl(file.toFile());
            try {
                Document doc = DocumentFactory.createDocument(url, MAPPING_TYPE, project.getWebApp(0));
                for (EntityElem entity : ElementIteratorUtil.getTags("class", doc.getContentRootTag(), EntityElem.class)) {
                    if (entity.getBeanClassName() != null)
                        result.add(new EntityArtifact(entity));
                }
            } catch (DocumentException e) {
                System.err.println("WARNING " + e.getMessage());
            }
        }
        return result;
    }

    public static EntityArtifact findEntityArtifact(String className, WebProject project) {
        for (Object artifact : getEntityArtifacts(project)) {
            if (((EntityArtifact) artifact).getClassName().equals(className))
                return (EntityArtifact) artifact;
        }
        return null;
    }

    public static EntityElem getEntityByArtifact(EntityArtifact artifact) {
        return artifact.mEntity;
    }
}
