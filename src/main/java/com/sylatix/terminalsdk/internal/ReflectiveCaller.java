package com.sylatix.terminalsdk.internal;

// Holds the static state and the string decoding helpers, and calls the target
// object's methods by reflection through names decoded at run time.
public class ReflectiveCaller {

    private static Object target;
    private static Object classLoader;
    private static byte[] dataBytes;
    private static byte[] tableBytes;
    private static int stateA;
    private static int stateB;
    private static int key;
    private static int offset;

    private static void initTable() {
        try {
            int mixed = stateB + 121;
            stateA = mixed % 128;
            int parity = mixed % 2;
            byte[] table = new byte[921];
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, table, 0, 921);
            dataBytes = table;
            offset = 104;
            int current = stateA;
            int next = (current & 0x15) + (current | 0x15);
            stateB = next % 128;
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static String decodeString(byte length, byte mask, short start) {
        int current = stateB;
        int shift = (current ^ 0x59) + ((current & 0x59) << 1);
        int mixed = shift % 128;
        stateA = mixed;
        int parity = shift % 2;
        // holds the result length first, then serves as the running value
        int value = length + 1;
        int negated = -mask;
        int step = (negated ^ 0x77) + ((negated & 0x77) << 1);
        int dataOffset = 903 - start;
        byte[] data = dataBytes;
        byte[] result = new byte[value];

        decode: {
            int size;
            int counter;

            if (data != null) {
                int first = 0;
                size = value;
                value = step;
                counter = (first ^ 1) + ((first & 1) << 1);
                result[first] = (byte) value;
                if (counter == size) {
                    break decode;
                }
                step = data[dataOffset];
            } else {
                int next = ((mixed | 0x0f) << 1) - (mixed ^ 0x0f);
                stateB = next % 128;
                if (next % 2 == 0) {
                    throw new ArithmeticException();
                }
                mixed += 109;
                stateB = mixed % 128;
                int nextParity = mixed % 2;
                counter = 0;
                size = value;
            }

            while (true) {
                int shifted = ((dataOffset | 0x42) << 1) - (dataOffset ^ 0x42);
                dataOffset = (shifted & ~0x40) + (shifted | 0xffffffbf);

                value = (value & step) + (value | step) - 3;

                int round = stateA + 69;
                stateB = round % 128;
                int roundParity = round % 2;

                int next = (counter ^ 1) + ((counter & 1) << 1);
                result[counter] = (byte) value;
                if (next == size)
                    break;
                byte nextStep = data[dataOffset];
                counter = next;
                step = nextStep;
            }
        }
        return new String(result, 0);
    }

    private ReflectiveCaller() {
    }

    static void Build() {
        tableBytes = new byte[]{};
        key = 139;
    }

    private static void decodeName(byte data, byte shift, byte arr, Object[] string) {
        int offset = (arr + 4);
        byte[] table = tableBytes;
        int cur = (115 - shift);
        final byte[] decoded = new byte[(11 - data)];
        int len = (10 - data);
        int counter = -1;

        if (table != null) {
            counter++;
            decoded[counter] = (byte) cur;
            if (counter == len) {
                string[0] = new String(decoded, 0);
                return;
            }

            ++offset;
            cur += (table[offset] - 2);
        } else {
            cur = (cur + len) - 2;
        }

        while (true) {
            counter++;
            decoded[counter] = (byte) cur;
            if (counter == len) {
                string[0] = new String(decoded, 0);
                break;
            }

            ++offset;
            cur = (cur + table[offset]) - 2;
        }
    }

    public static int invokeWithArg(Object arg) {
        try {
            int current = stateA;
            int mixed = current + 57;
            stateB = mixed % 128;
            if (mixed % 2 == 0) {
                throw new NullPointerException();
            }
            Object check = target;

            int next = (current & 59) + (current | 59);
            stateB = next % 128;
            int parity = next % 2;
            int result;
            try {
                Object[] args = {arg};
                byte[] data = dataBytes;
                byte length = (byte) -data[474];
                byte mask = (byte) data[322];
                result = ((Integer) Class.forName(
                        decodeString(length, mask, (short) (mask | 267)),
                        true, (ClassLoader) classLoader)
                        .getMethod(
                                decodeString((byte) data[46], (byte) data[45], (short) 297),
                                Object.class)
                        .invoke(check, args)).intValue();
            } catch (Throwable t) {
                Throwable cause;
                try {
                    byte nameLength = (byte) (key & 7);
                    byte[] table = tableBytes;
                    byte nameShift = (byte) -table[20];
                    byte nameOffset = (byte) table[5];
                    Object[] name = new Object[1];
                    decodeName(nameLength, nameShift, nameOffset, name);
                    cause = (Throwable) Throwable.class
                            .getMethod((String) name[0], (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable inner) {
                    Throwable innerCause = inner.getCause();
                    if (innerCause != null) {
                        throw innerCause;
                    }
                    throw inner;
                }
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            int last = stateB + 103;
            stateA = last % 128;
            int lastParity = last % 2;
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static int invokeWithInt(int arg) {
        try {
            int current = stateB;
            int mixed = current + 49;
            stateA = mixed % 128;
            if (mixed % 2 != 0) {
                throw new NullPointerException();
            }
            Object check = target;

            current += 103;
            stateA = current % 128;
            int parity = current % 2;
            int result;
            try {
                Object[] args = {arg};
                byte[] data = dataBytes;
                byte length = (byte) -data[474];
                byte mask = (byte) data[322];
                result = ((Integer) Class.forName(
                        decodeString(length, mask, (short) (mask | 267)),
                        true, (ClassLoader) classLoader)
                        .getMethod(
                                decodeString((byte) data[46], (byte) data[174], (short) (offset | 130)),
                                int.class)
                        .invoke(check, args)).intValue();
            } catch (Throwable t) {
                Throwable cause;
                try {
                    byte nameLength = (byte) (key & 7);
                    byte[] table = tableBytes;
                    byte nameShift = (byte) -table[20];
                    byte nameOffset = (byte) table[5];
                    Object[] name = new Object[1];
                    decodeName(nameLength, nameShift, nameOffset, name);
                    cause = (Throwable) Throwable.class
                            .getMethod((String) name[0], (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable inner) {
                    Throwable innerCause = inner.getCause();
                    if (innerCause != null) {
                        throw innerCause;
                    }
                    throw inner;
                }
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            int last = stateA;
            int next = ((last | 11) << 1) - (last ^ 11);
            stateB = next % 128;
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Object invokeWithIntsAndChar(int arg1, int arg2, char arg3) {
        try {
            int current = stateA;
            int mixed = ((current | 41) << 1) - (current ^ 41);
            int reduced = mixed % 128;
            stateB = reduced;
            if (mixed % 2 == 0) {
                throw new NullPointerException();
            }
            Object check = target;

            int next = ((reduced | 107) << 1) - (reduced ^ 107);
            stateA = next % 128;
            int parity = next % 2;
            Object result;
            try {
                Object[] args = new Object[3];
                args[2] = arg3;
                args[1] = arg2;
                args[0] = arg1;
                byte[] data = dataBytes;
                byte length = (byte) -data[474];
                byte mask = (byte) data[322];
                Class<?> targetClass = Class.forName(
                        decodeString(length, mask, (short) (mask | 267)),
                        true, (ClassLoader) classLoader);
                byte nameLength = (byte) data[46];
                byte nameMask = (byte) data[573];
                result = targetClass
                        .getMethod(
                                decodeString(
                                        nameLength,
                                        nameMask,
                                        (short) (nameMask ^ 268 | nameMask & 268)),
                                int.class, int.class, char.class)
                        .invoke(check, args);
            } catch (Throwable t) {
                Throwable cause;
                try {
                    byte nameLength = (byte) (key & 7);
                    byte[] table = tableBytes;
                    byte nameShift = (byte) -table[20];
                    byte nameOffset = (byte) table[5];
                    Object[] name = new Object[1];
                    decodeName(nameLength, nameShift, nameOffset, name);
                    cause = (Throwable) Throwable.class
                            .getMethod((String) name[0], (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable inner) {
                    Throwable innerCause = inner.getCause();
                    if (innerCause != null) {
                        throw innerCause;
                    }
                    throw inner;
                }
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            int last = stateA + 83;
            stateB = last % 128;
            if (last % 2 == 0) {
                throw new ArithmeticException();
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
