// Part of the launcher stand-in: loads the game's and the mod's classes itself, from the same
// class path, passing their bytes through the Mixin transformer; the JDK, Mixin, ASM, libraries
// and the launcher come from the parent.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "kotlin.", "com.google.", "org.slf4j.", "org.lwjgl.", "net.fabricmc.loader.launch.",
    };

    IMixinTransformer transformer;

    TransformingClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try {
                    loaded = findClass(name);
                } catch (ClassNotFoundException notOnClassPath) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = readClass(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        if (transformer != null) {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The class's bytes as they stand on the class path, or null; name takes dots or slashes. */
    byte[] readClass(String name) {
        URL resource = findResource(name.replace('.', '/') + ".class");
        if (resource == null) {
            return null;
        }
        try (InputStream input = resource.openStream()) {
            return input.readAllBytes();
        } catch (IOException exception) {
            return null;
        }
    }
}
