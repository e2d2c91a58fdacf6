// Stand-in for the host's dex scan: under Robolectric there is no APK dex file for ARouter's ClassUtils to read,
// so this shadow lists the generated route classes of a package from the class path (folders and jars).
package stubs.host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(ClassUtils.class)
public class ShadowRouteClassUtils {

    /**
     * The context goes unused here, while ARouter's own method uses it to find the app's dex
     * files.
     */
    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        Set<String> classNames = new HashSet<>();
        String path = packageName.replace('.', '/');
        Enumeration<URL> roots = ShadowRouteClassUtils.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                // Folders are listed one level deep, so subpackage classes are missed, while
                // ARouter's dex scan includes them.
                File[] files = new File(root.toURI()).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    if (file.getName().endsWith(".class")) {
                        String name = file.getName();
                        classNames.add(packageName + "." + name.substring(0, name.length() - 6));
                    }
                }
            }
        }
        return classNames;
    }
}
