// Stand-in for Minecraft: a button cycling through values, shown as "Label: value", calling back on each change.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, List<T> values, Function<T, Component> toText, T value, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label);
        this.label = label;
        this.values = values;
        this.toText = toText;
        this.value = value;
        this.onValueChange = onValueChange;
        setMessage(Component.literal(label.getString() + ": " + toText.apply(value).getString()));
    }

    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initial) {
        return new Builder<Boolean>(v -> v ? on : off, initial).withValues(true, false);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText, T initial) { return new Builder<>(toText, initial); }

    @Override protected void onClick(MouseButtonEvent click, boolean doubleClick) {
        // Always steps forward, while Minecraft's cycle button steps back through the values when
        // shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        setMessage(Component.literal(label.getString() + ": " + toText.apply(value).getString()));
        onValueChange.onValueChange(this, value);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> toText;
        private final T initial;
        private List<T> values = List.of();

        private Builder(Function<T, Component> toText, T initial) {
            this.toText = toText;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        /**
         * An empty value list is not checked here, so the first click divides by zero, while
         * Minecraft's builder throws on create.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, label, values, toText, initial, onValueChange);
        }
    }
}
