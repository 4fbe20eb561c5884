package fr.m2m.hal.settings.data;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Réglages de test : chaque méthode rend la valeur donnée sous son nom, ou, si c'est une
 * IntFunction, sa valeur pour l'argument entier ; les autres rendent 0, false ou null.
 */
public final class SettingsFakes {

	private SettingsFakes() {
	}

	public static <T> T fake(Class<T> type, Object... namesAndValues) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object value = values.get(method.getName());
			if (value instanceof IntFunction)
				return ((IntFunction<?>) value).apply((Integer) args[0]);
			if (value == null && method.getReturnType().isPrimitive())
				return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
			return value;
		}));
	}
}
