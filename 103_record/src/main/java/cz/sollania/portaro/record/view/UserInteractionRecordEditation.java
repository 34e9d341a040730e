/*
 * Wraps a record editation and adds a root fond that callers can read alongside it. Lombok's
 * delegation forwards every RecordEditation method to the target.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.fond.Fond;

import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Delegate;

import org.springframework.lang.Nullable;

/**
 * Obaluje RecordEditation, na kterou deleguje všechna volání, a navíc nese kořenový fond.
 */
public class UserInteractionRecordEditation implements RecordEditation {

    @Delegate(types = RecordEditation.class)
    @NonNull
    private final RecordEditation target;

    /**
     * May be null. The factory builder leaves it null unless withRootFond is called.
     */
    @Nullable
    @Getter
    private final Fond rootFond;

    public UserInteractionRecordEditation(@NonNull RecordEditation target, @Nullable Fond rootFond) {
        this.target = target;
        this.rootFond = rootFond;
    }

    /**
     * The text shows only the wrapped target, not the root fond.
     */
    @SuppressWarnings("ToStringWhichDoesntContainClassName")
    @Override
    public String toString() {
        return "UserInteractionRecordEditation{" +
                target +
                '}';
    }
}
