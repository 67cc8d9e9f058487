package okhttp3;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the network library's fork: ordered request headers. */
public final class Headers {
    private final List<String> namesAndValues;

    Headers(List<String> namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public String get(String name) {
        for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                return namesAndValues.get(i + 1);
            }
        }
        return null;
    }

    public int size() {
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }

    public Builder newBuilder() {
        Builder b = new Builder();
        b.namesAndValues.addAll(namesAndValues);
        return b;
    }

    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<String>();

        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        /** Replaces every header of that name. */
        public Builder set(String name, String value) {
            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    i -= 2;
                }
            }
            return add(name, value);
        }

        public Headers build() {
            return new Headers(new ArrayList<String>(namesAndValues));
        }
    }
}
