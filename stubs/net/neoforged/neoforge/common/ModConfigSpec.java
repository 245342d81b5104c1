// Stand-in for NeoForge 21.1's ModConfigSpec: double values in sections; a value read in range is used,
// a missing or out-of-range one is corrected to its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * Each value keeps a copy of the section path pushed when it was defined, so later push or pop
 * calls leave it unchanged; acceptConfig then sets every value from the given config, with both
 * bounds inclusive, and a non-number or out-of-range entry takes the default.
 */
public class ModConfigSpec {
    private final List<DoubleValue> values;

    private ModConfigSpec(List<DoubleValue> values) {
        this.values = values;
    }

    public void acceptConfig(UnmodifiableConfig config) {
        for (DoubleValue value : values) {
            Object read = config.get(value.path);
            value.value = read instanceof Number number && number.doubleValue() >= value.min && number.doubleValue() <= value.max
                    ? number.doubleValue()
                    : value.defaultValue;
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<DoubleValue> values = new ArrayList<>();

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        // Comments go into the file that NeoForge writes; the stand-in writes no file.
        public Builder comment(String comment) {
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            List<String> valuePath = new ArrayList<>(path);
            valuePath.add(name);
            DoubleValue value = new DoubleValue(valuePath, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class DoubleValue implements DoubleSupplier {
        private final List<String> path;
        private final double defaultValue;
        private final double min;
        private final double max;
        private double value;

        private DoubleValue(List<String> path, double defaultValue, double min, double max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        @Override
        public double getAsDouble() {
            return value;
        }
    }
}
