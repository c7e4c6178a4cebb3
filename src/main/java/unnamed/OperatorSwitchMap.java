/*
 * Maps each Operator constant to a fixed case number from 1 to 10, by ordinal.
 */
package unnamed;

public abstract class OperatorSwitchMap {
    /**
     * The array is indexed by Operator.ordinal(). Any slot that is never assigned keeps 0.
     */
    public static final int[] $SwitchMap$unnamed$Operator = new int[Operator.values().length];

    static {
        // Each assignment has its own catch, so a constant that is absent at run time leaves its
        // slot at 0 and the other assignments still run.
        try {
            $SwitchMap$unnamed$Operator[Operator.ADD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.DIVIDE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.MODULUS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.MULTIPLY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.NEGATE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.POST_DECREMENT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.POST_INCREMENT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.PRE_DECREMENT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.PRE_INCREMENT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$Operator[Operator.SUBTRACT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
