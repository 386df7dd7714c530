/*
 * Holds one row of a linear constraint system in the form variable = constantValue + Σ
 * coefficient·var, with the coefficients kept in ArrayRowVariables. The create methods fill the
 * row from a constraint, and setPivot solves it for a chosen variable. removeVariable and
 * updateFromRow substitute known values or other rows into it, flagging both the row and the
 * LinearSystem when no terms are left. getPivotCandidate picks a variable by the most negative
 * eligible coefficient.
 */
package unnamed;

import java.util.ArrayList;

public class LinearRow {

    /**
     * Set when substitution leaves no terms, and never cleared in this class.
     */
    public boolean isEmpty;

    /**
     * Coefficient storage, created with this row as its owner.
     */
    public final ArrayRowVariables cells;
    /**
     * The variable this row is solved for, or null while the row reads 0 = ....
     */
    public SolverVariable variable = null;
    /**
     * Constant term on the right-hand side.
     */
    public float constantValue = 0.0f;
    public final ArrayList pendingVariables = new ArrayList();

    public LinearRow(SolverCache cache) {
        this.cells = new ArrayRowVariables(this, cache);
    }

    /**
     * Adds a +1 term and a −1 term, each taken from its own createErrorVariable(i) call.
     */
    public final void addError(LinearSystem linearSystem, int i) {
        SolverVariable errorVariable = linearSystem.createErrorVariable(i);
        ArrayRowVariables arrayRowVariables = this.cells;
        arrayRowVariables.put(errorVariable, 1.0f);
        arrayRowVariables.put(linearSystem.createErrorVariable(i), -1.0f);
    }

    /**
     * Sets constantValue to |i| and gives the three variables coefficients −1, +1 and +1. A
     * negative i flips all three signs instead: i = −8 gives constant 8 with +1, −1 and −1. With i
     * = 0, the constant is left as it was.
     */
    public final void createRowGreaterThan(SolverVariable solverVariable, SolverVariable solverVariable2, SolverVariable solverVariable3, int i) {
        boolean z = false;
        if (i != 0) {
            if (i < 0) {
                i *= -1;
                z = true;
            }
            this.constantValue = i;
        }
        if (!z) {
            ArrayRowVariables arrayRowVariables = this.cells;
            arrayRowVariables.put(solverVariable, -1.0f);
            arrayRowVariables.put(solverVariable2, 1.0f);
            arrayRowVariables.put(solverVariable3, 1.0f);
            return;
        }
        ArrayRowVariables arrayRowVariables2 = this.cells;
        arrayRowVariables2.put(solverVariable, 1.0f);
        arrayRowVariables2.put(solverVariable2, -1.0f);
        arrayRowVariables2.put(solverVariable3, -1.0f);
    }

    /**
     * Same as createRowGreaterThan except that the third variable's sign is reversed: −1, +1, −1,
     * or +1, −1, +1 when i is negative.
     */
    public final void createRowLowerThan(SolverVariable solverVariable, SolverVariable solverVariable2, SolverVariable solverVariable3, int i) {
        boolean z = false;
        if (i != 0) {
            if (i < 0) {
                i *= -1;
                z = true;
            }
            this.constantValue = i;
        }
        if (!z) {
            ArrayRowVariables arrayRowVariables = this.cells;
            arrayRowVariables.put(solverVariable, -1.0f);
            arrayRowVariables.put(solverVariable2, 1.0f);
            arrayRowVariables.put(solverVariable3, -1.0f);
            return;
        }
        ArrayRowVariables arrayRowVariables2 = this.cells;
        arrayRowVariables2.put(solverVariable, 1.0f);
        arrayRowVariables2.put(solverVariable2, -1.0f);
        arrayRowVariables2.put(solverVariable3, 1.0f);
    }

    /**
     * Picks with no single variable set aside.
     */
    public SolverVariable pickPivot(boolean[] excluded) {
        return getPivotCandidate(excluded, null);
    }

    /**
     * True only for a row with no pivot, a zero constant and no coefficients.
     */
    public boolean isEmptyRow() {
        return this.variable == null && this.constantValue == 0.0f && this.cells.size() == 0;
    }

    /**
     * Returns the variable of type 3 or 4 with the most negative coefficient, skipping ids flagged
     * in excluded and the exclude variable, or null if none qualifies. For values −1 (type 3), −3
     * (type 4) and −5 (type 1), it returns the −3 variable.
     */
    public final SolverVariable getPivotCandidate(boolean[] excluded, SolverVariable exclude) {
        ArrayRowVariables arrayRowVariables = this.cells;
        int size = arrayRowVariables.size();
        float f = 0.0f;
        SolverVariable candidate = null;
        for (int i = 0; i < size; i++) {
            float value = arrayRowVariables.valueAt(i);
            if (value < 0.0f) {
                SolverVariable current = arrayRowVariables.variableAt(i);
                if ((excluded == null || !excluded[current.id]) && current != exclude) {
                    int type = current.type;
                    if ((type == 3 || type == 4) && value < f) {
                        f = value;
                        candidate = current;
                    }
                }
            }
        }
        return candidate;
    }

    /**
     * Solves the row for the given variable. For example, 0 = 6 − 2x + 4y with setPivot(x) gives f
     * = 2, and the row becomes x = 3 + 2y.
     */
    public final void setPivot(SolverVariable solverVariable) {
        SolverVariable solverVariable2 = this.variable;
        ArrayRowVariables arrayRowVariables = this.cells;
        // A previous pivot moves back into the terms with coefficient −1, so x = ... becomes 0 =
        // ... − x, and the variable loses its definition link.
        if (solverVariable2 != null) {
            arrayRowVariables.put(solverVariable2, -1.0f);
            this.variable.definitionId = -1;
            this.variable = null;
        }
        // Removing the new pivot returns its coefficient, and negating that gives the divisor f.
        float f = arrayRowVariables.remove(solverVariable, true) * (-1.0f);
        this.variable = solverVariable;
        // With f = 1, the terms are already scaled correctly.
        if (f == 1.0f) {
            return;
        }
        this.constantValue /= f;
        int i = arrayRowVariables.head;
        int i2 = 0;
        // Walks the linked cell list from head, bounded by count, dividing each stored coefficient
        // in place.
        while (i != -1 && i2 < arrayRowVariables.count) {
            float[] values = arrayRowVariables.values;
            values[i] = values[i] / f;
            i = arrayRowVariables.next[i];
            i2++;
        }
    }

    /**
     * Acts only on variables with a final value and folds their computed value into the constant:
     * coefficient 2, value 5 and constant 1 give 11. With z set, the row is also unlinked from the
     * variable.
     */
    public final void removeVariable(LinearSystem linearSystem, SolverVariable solverVariable, boolean z) {
        if (solverVariable.isFinalValue) {
            ArrayRowVariables arrayRowVariables = this.cells;
            float coefficient = arrayRowVariables.get(solverVariable);
            float f = this.constantValue;
            this.constantValue = (solverVariable.computedValue * coefficient) + f;
            arrayRowVariables.remove(solverVariable, z);
            if (z) {
                solverVariable.removeFromRow(this);
            }
            // A row with no terms left is marked empty, and so is the system.
            if (arrayRowVariables.size() == 0) {
                this.isEmpty = true;
                linearSystem.hasEmptyRows = true;
            }
        }
    }

    /**
     * Replaces this row's occurrence of another row's pivot with that row's definition. With 3x
     * here and x = 2 + y there, this row gains +3y and +6 in its constant.
     */
    public void updateFromRow(LinearSystem linearSystem, LinearRow linearRow, boolean z) {
        ArrayRowVariables arrayRowVariables = this.cells;
        float coefficient = arrayRowVariables.get(linearRow.variable);
        arrayRowVariables.remove(linearRow.variable, z);
        ArrayRowVariables arrayRowVariables2 = linearRow.cells;
        int size = arrayRowVariables2.size();
        for (int i = 0; i < size; i++) {
            SolverVariable current = arrayRowVariables2.variableAt(i);
            // Each term of the other row is added, scaled by the coefficient just removed.
            arrayRowVariables.add(current, arrayRowVariables2.get(current) * coefficient, z);
        }
        this.constantValue = (linearRow.constantValue * coefficient) + this.constantValue;
        if (z) {
            linearRow.variable.removeFromRow(this);
        }
        // Emptiness is flagged only for rows that have a pivot.
        if (this.variable != null && arrayRowVariables.size() == 0) {
            this.isEmpty = true;
            linearSystem.hasEmptyRows = true;
        }
    }

    /**
     * Prints the pivot through its own toString and each term by its variable id, omitting a
     * coefficient of exactly 1.
     */
    @Override
    public String toString() {
        SolverVariable solverVariable = this.variable;
        String str = (solverVariable == null ? "0" : String.valueOf(solverVariable)) + " = ";
        boolean z = false;
        float f = this.constantValue;
        if (f != 0.0f) {
            str = new StringBuilder(str).append(this.constantValue).toString();
            z = true;
        }
        ArrayRowVariables arrayRowVariables = this.cells;
        int size = arrayRowVariables.size();
        for (int i = 0; i < size; i++) {
            SolverVariable current = arrayRowVariables.variableAt(i);
            if (current != null) {
                float value = arrayRowVariables.valueAt(i);
                if (value != 0.0f) {
                    String name = String.valueOf(current.id);
                    // The first printed item gets a bare "- " when negative. Later items are
                    // joined with " + " or " - ", followed by the magnitude.
                    if (!z) {
                        if (value < 0.0f) {
                            str = str.concat("- ");
                            value *= -1.0f;
                        }
                    } else if (value > 0.0f) {
                        str = str.concat(" + ");
                    } else {
                        str = str.concat(" - ");
                        value *= -1.0f;
                    }
                    if (value == 1.0f) {
                        str = str.concat(name);
                    } else {
                        str = new StringBuilder(str).append(value).append(" ").append(name).toString();
                    }
                    z = true;
                }
            }
        }
        // With no constant and no terms, the right side reads 0.0.
        return !z ? str.concat("0.0") : str;
    }
}
