package com.newland.mtypex.protocol;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The annotation engine behind every command family. A command class carries one class annotation with a
 * byte[] attribute (the command code) and a Class attribute (the response class); its fields carry a field
 * annotation with an {@code index}. The field annotations of all families are read by attribute name:
 * {@code index}; {@code max*} (maximum length); {@code min*} / {@code fix*} (fixed length, 0 = variable);
 * a Class attribute other than FieldCodec (the codec); an enum attribute RIGHT (pad on the right, else on the
 * left); an int {@code pad*} (the pad byte, default 0).
 * <p>
 * pack: the fields in index order, each encoded by its codec; a fixed field padded or cut to its length, a
 * variable field prefixed with its length as 2-byte BCD; null encodes empty. unpack: the same walk over a
 * response body; fields past the end of the body stay unset.
 */
public final class Packer {

	private static final Map<Class<?>, List<Spec>> SPECS = new ConcurrentHashMap<>();

	private static final Map<Class<?>, FieldCodec> CODECS = new ConcurrentHashMap<>();

	private Packer() {
	}

	public static byte[] code(Class<?> command) {
		return (byte[]) classAttribute(command, byte[].class);
	}

	public static Class<?> responseClass(Class<?> command) {
		return (Class<?>) classAttribute(command, Class.class);
	}

	public static byte[] pack(Object command) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Spec s : specs(command.getClass())) {
			Object value = s.get(command);
			byte[] data = value == null ? new byte[0] : s.codec.encode(value, s.fixed);
			if (s.fixed > 0) {
				data = fit(data, s.fixed, s.padRight, (byte) s.padByte);
			} else {
				if (data.length > s.max) {
					throw new DeviceRTException(-105, s.field.getName() + " longer than " + s.max + ": " + data.length);
				}
				out.write(ISOUtils.intToBCD(data.length, 4, true), 0, 2);
			}
			out.write(data, 0, data.length);
		}
		return out.toByteArray();
	}

	public static <T> T unpack(byte[] body, Class<T> type) {
		T response = newInstance(type);
		int pos = 0;
		for (Spec s : specs(type)) {
			if (pos >= body.length) {
				break;
			}
			int n = s.fixed;
			if (n == 0) {
				n = ISOUtils.bcdToInt(body, pos, 4, true);
				pos += 2;
			}
			if (pos + n > body.length) {
				throw new IllegalArgumentException(type.getSimpleName() + "." + s.field.getName() + " cut short");
			}
			s.set(response, s.codec.decode(Arrays.copyOfRange(body, pos, pos + n), s.field.getType()));
			pos += n;
		}
		return response;
	}

	static byte[] fit(byte[] data, int length, boolean padRight, byte padByte) {
		byte[] out = new byte[length];
		Arrays.fill(out, padByte);
		int n = Math.min(length, data.length);
		if (padRight) {
			System.arraycopy(data, 0, out, 0, n);
		} else {
			System.arraycopy(data, data.length - n, out, length - n, n);
		}
		return out;
	}

	private static Object classAttribute(Class<?> command, Class<?> type) {
		for (Annotation a : command.getAnnotations()) {
			for (Method m : a.annotationType().getDeclaredMethods()) {
				if (m.getReturnType() == type) {
					return invoke(m, a);
				}
			}
		}
		throw new IllegalArgumentException(command.getName() + " has no command annotation");
	}

	private static List<Spec> specs(Class<?> type) {
		return SPECS.computeIfAbsent(type, t -> {
			List<Spec> list = new ArrayList<>();
			for (Field f : t.getDeclaredFields()) {
				for (Annotation a : f.getAnnotations()) {
					if (Arrays.stream(a.annotationType().getDeclaredMethods()).anyMatch(m -> m.getName().equals("index"))) {
						list.add(new Spec(f, a));
					}
				}
			}
			list.sort(Comparator.comparingInt(s -> s.index));
			return list;
		});
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			Constructor<T> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + type.getName(), e);
		}
	}

	private static Object invoke(Method m, Object target) {
		try {
			return m.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** one annotated field */
	private static final class Spec {
		final Field field;
		int index, max, fixed, padByte;
		boolean padRight;
		FieldCodec codec;

		Spec(Field field, Annotation a) {
			this.field = field;
			field.setAccessible(true);
			for (Method m : a.annotationType().getDeclaredMethods()) {
				String name = m.getName();
				Object v = invoke(m, a);
				if (name.equals("index")) {
					index = (Integer) v;
				} else if (name.startsWith("max")) {
					max = (Integer) v;
				} else if (name.startsWith("min") || name.startsWith("fix")) {
					fixed = Math.max(fixed, (Integer) v);
				} else if (v instanceof Class && v != FieldCodec.class) {
					codec = CODECS.computeIfAbsent((Class<?>) v, c -> (FieldCodec) newInstance(c));
				} else if (v instanceof Enum) {
					padRight |= ((Enum<?>) v).name().equals("RIGHT");
				} else if (name.startsWith("pad")) {
					padByte = (Integer) v;
				}
			}
		}

		Object get(Object target) {
			try {
				return field.get(target);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		void set(Object target, Object value) {
			try {
				field.set(target, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
