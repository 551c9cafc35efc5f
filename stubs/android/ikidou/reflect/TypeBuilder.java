// Stand-in for TypeBuilder (ikidou.reflect), which no registry serves: builds generic types through Gson's TypeToken.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** newInstance(List.class).beginSubType(X.class).endSubType().build() gives List<X>. */
public class TypeBuilder {
    private final Class<?> raw;
    private final TypeBuilder parent;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    /** Starts a type argument of this type; endSubType() adds it and returns this builder. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    public TypeBuilder endSubType() {
        parent.args.add(build());
        return parent;
    }

    public Type build() {
        if (args.isEmpty()) return raw;
        return TypeToken.getParameterized(raw, args.toArray(new Type[0])).getType();
    }
}
