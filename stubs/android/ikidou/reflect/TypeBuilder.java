// Stand-in for TypeBuilder (ikidou.reflect), which no registry serves: builds generic types through Gson's TypeToken.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/** newInstance(List.class).beginSubType(X.class).endSubType().build() gives List<X>. */
public class TypeBuilder {
    private final Class<?> raw;
    private Class<?> arg;

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    public TypeBuilder beginSubType(Class<?> arg) {
        this.arg = arg;
        return this;
    }

    public TypeBuilder endSubType() {
        return this;
    }

    public Type build() {
        return TypeToken.getParameterized(raw, arg).getType();
    }
}
