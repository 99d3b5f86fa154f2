/*
 * Stand-in for the inloop AndroidViewModel library (not served here): keeps each screen's view
 * model across configuration changes, keyed by an id that the screen saves in its state.
 */
package eu.inloop.viewmodel;

import android.os.Bundle;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ViewModelProvider {

    private static final String KEY = "eu.inloop.viewmodel.id";
    private static final Map<String, AbstractViewModel<?>> models = new HashMap<>();

    private ViewModelProvider() {
    }

    /**
     * @return the screen's view model: the one it had before a recreation, else a new one
     * created with the screen's arguments
     */
    @SuppressWarnings("unchecked")
    public static synchronized <S extends AbstractViewModel<?>> Held<S> obtain(Object screen, Class<?> base,
            Bundle arguments, Bundle savedState) {
        String id = savedState == null ? null : savedState.getString(KEY);
        AbstractViewModel<?> model = id == null ? null : models.get(id);
        if (model == null) {
            id = UUID.randomUUID().toString();
            Class<?> type = resolve(screen.getClass(), base);
            if (Modifier.isAbstract(type.getModifiers())) {
                // A screen that names only the abstract base has no view model of its own
                return new Held<>(id, null);
            }
            try {
                model = (AbstractViewModel<?>) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the view model of " + screen.getClass(), e);
            }
            models.put(id, model);
            model.onCreate(arguments, savedState);
        }
        return new Held<>(id, (S) model);
    }

    static synchronized void save(String id, Bundle outState) {
        outState.putString(KEY, id);
    }

    static synchronized void remove(String id) {
        AbstractViewModel<?> model = models.remove(id);
        if (model != null) {
            model.onDestroy();
        }
    }

    /** The view model class: the second type argument that the screen gives its base class. */
    private static Class<?> resolve(Class<?> screen, Class<?> base) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        for (Class<?> type = screen; type != null && type != Object.class; type = type.getSuperclass()) {
            Type parent = type.getGenericSuperclass();
            if (parent instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) parent;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    while (argument instanceof TypeVariable && bindings.containsKey(argument)) {
                        argument = bindings.get(argument);
                    }
                    bindings.put(variables[i], argument);
                }
                if (parameterized.getRawType() == base) {
                    Type model = bindings.get(variables[1]);
                    if (model instanceof ParameterizedType) {
                        model = ((ParameterizedType) model).getRawType();
                    }
                    if (model instanceof Class) {
                        return (Class<?>) model;
                    }
                }
            }
        }
        throw new IllegalStateException(screen + " does not name its view model class");
    }

    /** A screen's view model (null for a screen without one) with its id. */
    public static final class Held<S extends AbstractViewModel<?>> {
        public final String id;
        public final S model;

        Held(String id, S model) {
            this.id = id;
            this.model = model;
        }

        /** Binds the view model to its view. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void bind(IView view) {
            if (model != null) {
                ((AbstractViewModel) model).onBindView(view);
            }
        }

        /** Keeps the id in the screen's state, so a recreated screen finds its view model. */
        public void save(Bundle outState) {
            ViewModelProvider.save(id, outState);
        }

        /** Unbinds the view; a screen that goes for good takes its view model with it. */
        public void release(boolean gone) {
            if (model != null) {
                model.clearView();
            }
            if (gone) {
                remove(id);
            }
        }
    }
}
