/*
 * Checks two services of the common library: messages looked up in package bundles and formatted
 * with parameters, and contexts that load, cache and release modules by class-name IDs. The module
 * tests build contexts from resolvers that chain, filter, map and order lookups. They use a small
 * module class that exposes the context it was given. Order matters in the second test: a module
 * keeps its context until unregisterModule is called, and after that its context reads null.
 */
package com.telteno.common.lib;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.common.app.ModuleID;
import com.telteno.common.app.ModuleLoadingException;
import com.telteno.common.app.impl.AbstractModule;
import com.telteno.common.app.impl.ClassNameModuleID;
import com.telteno.common.app.impl.MappingContext;
import com.telteno.common.app.impl.SimpleContext;
import com.telteno.common.app.impl.resolver.ClassLoaderModuleResolver;
import com.telteno.common.app.impl.resolver.FilterModuleResolver;
import com.telteno.common.app.impl.resolver.LinkedContextModuleResolver;
import com.telteno.common.app.impl.resolver.MappingResolver;
import com.telteno.common.app.impl.resolver.PriorityModuleResolver;
import com.telteno.common.io.FileSizeUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.Resources;
import com.telteno.common.util.jar.JarVerificationException;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Localised messages and the module registry of the common library. */
class CommonMessagesModulesTest {

    /**
     * Public and static, so it can be created from its name alone without an outer instance;
     * context() exposes the inherited field, which lets the tests see what init set.
     */
    public static class Counter extends AbstractModule {
        Context context() {
            return context;
        }
    }

    @Test
    void messagesComeFromPackageBundles() {
        // ResourceUtils: "<Class>.<key>" of the owner's package bundle, parameters formatted in.
        JarVerificationException ex = new JarVerificationException("entry x");
        // The bundle text is followed by a colon and the constructor argument.
        assertEquals("Jar verification failed: entry x", ex.getMessage());
        assertEquals("Jar verification failed: entry x", ex.getLocalizedMessage());
        // 1024 bytes is exactly 1 KB, so no decimal appears, unlike the 1.5 KB for 1536.
        assertEquals("1 KB", FileSizeUtils.byteCountToDisplaySize(1024));
        // Resources (001): the same bundle, read for a named class.
        assertEquals("Cannot delete /x.", Resources.get(com.telteno.common.io.IOUtils.class, "cannotDelete", "/x"));
        // An unknown key gives an empty string, not null and not an exception.
        assertEquals("", ResourceUtils.getOptionalResourceString(FException.class, "noSuchKey"));
        // The key is missing, so the default pattern is used, and the choice format picks "one"
        // for the parameter 1.
        assertEquals("one", ResourceUtils.getResourceStringOrDefault(FException.class, "noSuchKey", "{0,choice,0#none|1#one}", "1"));
        // FException family: a cause's message is carried as a lower-case cause string.
        FException wrapped = new FException("outer", new IllegalStateException("Disk full."), "localised");
        // The plain and the localised message are held separately.
        assertEquals("outer", wrapped.getMessage());
        assertEquals("localised", wrapped.getLocalizedMessage());
        // Worked case: "Disk full." loses its capital first letter and its final full stop.
        assertEquals("disk full", ResourceUtils.toCauseString("Disk full."));
        // Called on the cause itself, getMessage returns the original text unchanged.
        assertEquals("Disk full.", FException.getMessage(wrapped.getCause(), true));
    }

    @Test
    void contextsResolveRegisterAndDisposeModules() {
        ClassNameModuleID counterId = new ClassNameModuleID(Counter.class.getName());
        SimpleContext base = new SimpleContext(new ClassLoaderModuleResolver(null), 4);
        // The first lookup builds the module by class name and initialises it with base.
        Counter counter = (Counter) base.getModule(counterId);
        assertSame(base, counter.context());
        // A second lookup returns the cached instance, not a new one.
        assertSame(counter, base.getModule(counterId));
        // init refuses a module that already has a context.
        assertThrows(ModuleAlreadyInitializedException.class, () -> counter.init(base));
        base.unregisterModule(counterId);
        // Unregistering releases the module and clears its context.
        assertNull(counter.context());
        // A class name that cannot be found gives null.
        assertNull(base.getModule(new ClassNameModuleID("no.such.Module")));

        // A class that exists but is not a module raises an error instead of returning null.
        ModuleLoadingException notModule = assertThrows(ModuleLoadingException.class,
                () -> base.getModule(new ClassNameModuleID(StringBuilder.class.getName())));
        assertEquals("Class java.lang.StringBuilder is not a module.", notModule.getMessage());

        // Linked, filtered, mapped and prioritised resolution.
        ModuleID alias = new ClassNameModuleID("alias");
        ClassNameModuleID own = new ClassNameModuleID();
        // The no-argument ID takes the name of the class that creates it, here the test class.
        assertEquals(getClass().getName(), own.getClassName());
        // The filter denies counterId before it reaches base, other IDs pass through to base, and
        // the mapping resolver turns alias into counterId.
        SimpleContext linked = new SimpleContext(new PriorityModuleResolver(List.of(
                new FilterModuleResolver(FilterModuleResolver.Strategy.DENY, Set.of(counterId),
                        new LinkedContextModuleResolver(base)),
                new MappingResolver(new ClassLoaderModuleResolver(null), Map.of(alias, counterId)))), 4);
        // alias names no class, so only the mapping can produce a Counter here.
        assertTrue(linked.getModule(alias) instanceof Counter);
        // The linked context keeps the module it resolved and returns the same instance on each
        // later call.
        assertSame(linked.getModule(alias), linked.getModule(alias));
        // MappingContext applies the same alias map on its own.
        MappingContext mapping = new MappingContext(new ClassLoaderModuleResolver(null), 4, Map.of(alias, counterId));
        assertTrue(mapping.getModule(alias) instanceof Counter);
    }
}
