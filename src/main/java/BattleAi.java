/*
 * Drives one sprite from data tables: update first scans rules to pick a value for the sprite's
 * attributes[25], then fires at most one action rule filed under that value, then walks
 * transitions, which may test a wall condition through checkCondition and a contact with another
 * group through tryUnitAction, and finally, unless origGroupId is -1, calls evaluateUnit against a
 * target group. Results leave through pendingAction and actionChosen and through direct writes
 * into the attribute arrays of this sprite and of others in units. reactToState, propagate and
 * applyState are separate entry points that branch on attributes[1] and call the sprite's
 * collideWith and resolveWallCollision. The rule tables are package fields that nothing here
 * assigns, and setTables must run before any transition names a condition.
 */
import java.util.Random;

public final class BattleAi {

    /**
     * The sprite this instance drives; every method reads or writes its attributes array, so it
     * must be non-null before any call.
     */
    private PlayerSprite unit;
    /**
     * Action number chosen for the sprite. evaluateUnit writes 15, tryUnitAction writes 1, 12 or
     * 13 on some contacts, and update writes entries from actionRules and transitions; a later
     * write in the same update overwrites an earlier one, and nothing in this class resets it.
     */
    int pendingAction;
    /**
     * Sprites indexed by group and then by position in the group. A whole group may be null and is
     * usually checked before use, but entries inside a group are dereferenced directly, and code
     * that reads units[0][0], units[1][0] or units[5] assumes those entries exist.
     */
    PlayerSprite[][] units;
    /**
     * Rows of group indices used as target lists: reactToState picks a row by objectId, while
     * propagate uses row 0 for most values of attributes[1], row 1 for 4 and 16 and row 3 for 5
     * and 17.
     */
    private int[][] groups = {{37, 38, 42, 48, 50, 58}, {37, 38, 42, 48, 58},
            {7, 27, 30, 37, 38, 42, 45, 47, 50, 51, 54, 55, 57, 58, 60, 63, 65}, {27, 37, 38, 58}, {2, 3, 4, 5, 6, 7},
            {37, 38, 42, 48, 58}};
    /**
     * One row per rule that can set attributes[25]: [0] new value, [1] target group, [2] and [3]
     * lower and upper bound for this sprite's attributes[8] minus the target's, [4] and [5] the
     * same for attributes[9], [6] counter period, [7] percent chance, [8] match mode, [9] a filter
     * on the target's attributes[1] against [10], and an optional [11] that must equal
     * attributes[2]. Rows of a length other than 11 or 12 never apply, and [6] must not be 0
     * because it is used as a modulus.
     */
    int[][] rules;
    /**
     * One row per transition: [0] required attributes[25] or -1 for any, [1] action to pend or -1,
     * [2] condition id for checkCondition or -1, [3] group for tryUnitAction or -1, [4] required
     * attributes[1] or -1, [5] required attributes[2] or 2 for either, an optional [6] counter
     * period, and, when the row is longer than 7, a write of value [9] into attribute index [8] of
     * this sprite if [7] is 0 or of units[0][0] if [7] is 1.
     */
    int[][] transitions;
    /**
     * Action rules grouped by the value of attributes[25]. Each row: [0] action to pend, [1]
     * required attributes[1], [2] counter period, [3] percent chance, [4] required attributes[2]
     * or 2 for either, [5] index into ranges or -1 for no range test. update reads the group for
     * the current attributes[25] without a null check, so a group must exist for every value the
     * rules can set.
     */
    int[][][] actionRules;
    /**
     * Condition rows; checkCondition reads only column [1], the direction argument it passes to
     * resolveWallCollision.
     */
    private int[][] conditions;
    /**
     * Maps a condition id to a pair: [0] is the mode (1 holds when the wall check returns true, 0
     * when it returns false) and [1] is the row in conditions.
     */
    private int[][] conditionIndex;
    /**
     * Rows of triples (attribute index, upper bound, lower bound) referenced by column [5] of
     * actionRules; a rule fires only when every triple of its row holds.
     */
    int[][] ranges;
    /**
     * Set to true whenever a pending action is chosen; nothing in this class sets it back to
     * false.
     */
    boolean actionChosen = false;
    /**
     * Shared source for every percent roll and for randomBelow, supplied by the constructor.
     */
    private Random random;

    /**
     * Returns abs(nextInt() % n), so for n 6 the result lies in 0 to 5. An n of 0 is treated as 1,
     * which avoids the ArithmeticException of a modulus by zero and always yields 0.
     */
    public final int randomBelow(int n) {
        if (n==0) n = 1;
        return Math.abs(random.nextInt()%n);
    }    
    
    /**
     * Compares this sprite with one target, units[origGroupId][unitId], choosing a case by
     * attributes[25] and then by attributes[0]. Most cases share one test: with attributes[2] 0
     * the target must have a larger attributes[8] than this sprite, with attributes[2] 1 a smaller
     * one, and then pendingAction becomes 15 and actionChosen true. Cases add gates on
     * attributes[1], attributes[24] or a section window, and cases 25 and 26 under attributes[25]
     * 1 turn the sprite instead of choosing an action.
     */
    private void evaluateUnit(int origGroupId, int unitId)
    {
        // A frozen sprite is left untouched; update still calls this method after its transitions
        // even for a frozen sprite, so the check has to live here.
        if (unit.frozen) return;

        // Either a null group or a null entry leaves the sprite unchanged, so update may pass
        // index 0 for a group that is null.
        if (units[origGroupId]!=null && units[origGroupId][unitId]!=null)
        {

        // attributes[25] selects the outer case; values above 3 do nothing.
        switch (unit.attributes[25])
            {
            case 0:
                // Under attributes[25] 0 only types 10, 13, 21 and 22 react.
                switch(unit.attributes[0])
                    {
                    case 10:
                        // Type 10 also needs attributes[24] at most 1, on top of attributes[1]
                        // being 0 or 16.
                        if ((unit.attributes[24] <= 1) &&
                            ((unit.attributes[1]==0) || (unit.attributes[1]==16)))
                        {
                            if (unit.attributes[2]==0)
                            {
                                // Example: this sprite at attributes[8] 40 with attributes[2] 0
                                // and a target at 90: 40 < 90, so action 15 is chosen; a target at
                                // 30 chooses nothing.
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    // Mirror of the test above: with attributes[2] 1 the target
                                    // must have a smaller attributes[8]; any other value of
                                    // attributes[2] chooses nothing.
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    case 13:
                    case 21:
                    case 22:
                        // Types 13, 21 and 22 use the same test without the attributes[24] limit.
                        if ((unit.attributes[1]==0) ||
                            (unit.attributes[1]==16))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    default:
                        break;
                    }
                break;
            case 1:

                // Under attributes[25] 1 types 3, 8, 10, 13, 14, 15, 19, 21, 25 and 26 react.
                switch(unit.attributes[0])
                    {
                    case 3:
                    case 15:
                        // Types 3 and 15 accept attributes[1] 3 instead of 16 as the second
                        // allowed value.
                        if ((unit.attributes[1]==0) ||
                            (unit.attributes[1]==3))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }

                        break;
                    case 8:
                    case 14:
                        // Types 8 and 14 add a window on the target's attributes[8]: from anchorX
                        // plus (attributes[35]-1) times attributes[13] times 16 up to anchorX plus
                        // attributes[35] times attributes[13] times 16, both ends included, since
                        // the multiplication binds before the shift. With anchorX 0,
                        // attributes[35] 2 and attributes[13] 10 the window is 160 to 320.
                        if ((unit.attributes[1]==0) ||
                            (unit.attributes[1]==3))
                        {
                            // target must lie inside the current section
                            if ((units[origGroupId][unitId].attributes[8] >= unit.anchorX + ((unit.attributes[35]-1)*unit.attributes[13] << 4)) &&
                                (units[origGroupId][unitId].attributes[8] <= unit.anchorX + (unit.attributes[35]*unit.attributes[13] << 4)))
                            {
                                if (unit.attributes[2]==0)
                                {
                                    if (unit.attributes[8] <
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                } else
                                    if (unit.attributes[2]==1)
                                    {
                                        if (unit.attributes[8] >
                                            units[origGroupId][unitId].attributes[8])
                                        {
                                            actionChosen = true;
                                            pendingAction = 15;
                                        }
                                    }
                            }
                        }
                        break;
                    case 10:
                        // Same gate as type 10 under attributes[25] 0.
                        if ((unit.attributes[24] <= 1) &&
                            ((unit.attributes[1]==0) || (unit.attributes[1]==16)))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    case 13:
                    case 19:
                    case 21:
                        // Type 19 joins 13 and 21 here, and 22 drops out.
                        if ((unit.attributes[1]==0) ||
                            (unit.attributes[1]==16))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    // Example for cases 25 and 26 with this sprite at 100: a target below 70 turns
                    // attributes[2] from 1 to 0, a target above 120 turns it from 0 to 1, and
                    // anything from 70 to 120 keeps the current value, so small moves of the
                    // target near the sprite do not flip it back and forth. Either turn also needs
                    // attributes[1] below 19 or equal to 26, and neither case sets pendingAction.
                    case 25:
                    case 26:
                        // switch the direction depending on the distance to the target
                        if ((unit.attributes[8] - 30 > units[origGroupId][unitId].attributes[8]) && (unit.attributes[2] == 1))
                        {
                            if ((unit.attributes[1] < 19) || (unit.attributes[1] == 26))
                                unit.attributes[2] = 0;
                        } else
                            if ((unit.attributes[8] + 20 < units[origGroupId][unitId].attributes[8]) && (unit.attributes[2] == 0) &&
                                ((unit.attributes[1] < 19) || (unit.attributes[1] == 26)))
                                unit.attributes[2] = 1;
                        break;
                    default:
                        break;

                    }

                break;
            case 2:

                // Under attributes[25] 2 types 3, 10, 14, 15 and 19 react.
                switch(unit.attributes[0])
                    {

                    // Only type 14 uses the section window here, with the same bounds as under
                    // attributes[25] 1.
                    case 14:
                        if ((unit.attributes[1]==0) ||
                            (unit.attributes[1]==3))
                        {
                            // target must lie inside the current section
                            if ((units[origGroupId][unitId].attributes[8] >= unit.anchorX + ((unit.attributes[35]-1)*unit.attributes[13] << 4)) &&
                                (units[origGroupId][unitId].attributes[8] <= unit.anchorX + (unit.attributes[35]*unit.attributes[13] << 4)))
                            {
                                if (unit.attributes[2]==0)
                                {
                                    if (unit.attributes[8] <
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                } else
                                    if (unit.attributes[2]==1)
                                    {
                                        if (unit.attributes[8] >
                                            units[origGroupId][unitId].attributes[8])
                                        {
                                            actionChosen = true;
                                            pendingAction = 15;
                                        }
                                    }
                            }
                        }
                        break;
                    // Types 10 and 19 share the attributes[24] limit here.
                    case 10:
                    case 19:
                        if ((unit.attributes[24] <= 1) &&
                            ((unit.attributes[1]==0) || (unit.attributes[1]==16)))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    // Types 3 and 15 use the gate of attributes[1] 0 or 3, as under attributes[25]
                    // 1.
                    case 3:
                    case 15:
                        if ((unit.attributes[1]==0) ||
                            (unit.attributes[1]==3))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    default:
                        break;

                    }

                break;
            case 3:

                switch(unit.attributes[0])
                    {
                    // attributes[25] 3 reacts only for type 10.
                    case 10:
                        if ((unit.attributes[24] <= 1) &&
                            ((unit.attributes[1]==0) || (unit.attributes[1]==16)))
                        {
                            if (unit.attributes[2]==0)
                            {
                                if (unit.attributes[8] <
                                    units[origGroupId][unitId].attributes[8])
                                {
                                    actionChosen = true;
                                    pendingAction = 15;
                                }
                            } else
                                if (unit.attributes[2]==1)
                                {
                                    if (unit.attributes[8] >
                                        units[origGroupId][unitId].attributes[8])
                                    {
                                        actionChosen = true;
                                        pendingAction = 15;
                                    }
                                }
                        }
                        break;
                    default:
                        break;

                    }
                break;
            default:
                break;
            }
        }
    }

    // evaluate the rules, action rules and transitions of this unit
    public final void update(int origGroupId, int unitId)
    {
        // Only the rule scan and the action rules depend on the frozen flag; transitions and the
        // closing per-target check below run for a frozen sprite too, and evaluateUnit returns
        // early on its own.
        if (!unit.frozen)
        {
        // Type 11 skips the rule scan once attributes[25] is above 1, keeping its current value.
        // Rules are applied in order and a match only breaks the target loop, so a later matching
        // rule overwrites the value set by an earlier one. Example: a rule with period 4 and
        // chance 30 is tried when attributes[30] is 8 but not 9, and then passes on rolls 0 to 30.
        if ((rules != null) && ((unit.attributes[0] != 11) || (unit.attributes[25] <= 1)))
        for (int k=0;k<rules.length;k++)
        {
            // skip rules, which dont match the current direction requirement
            // and the counter
            if (((rules[k].length == 11) || ((rules[k].length == 12) && (unit.attributes[2] == rules[k][11]))) && unit.attributes[30] % rules[k][6] == 0)
            {
                // probability match? if not skip
                if ((rules[k][7] != 100) && (Math.abs(random.nextInt() % 100) > rules[k][7])) continue;
                // are there any units in the target group?
                if (units[rules[k][1]] == null) continue;
                // loop throu all units from the target group
                for (int l= 0;l< units[rules[k][1]].length;l++)
                {
                    // Type 3 units only look at on-screen targets; every other type considers all
                    // units of the group.
                    if (unit.attributes[0] == 3)
                        if (!((unit.attributes[0] == 3) && (units[rules[k][1]][l].onScreen))) continue;
                    // Column [9] selects the target filter: -1 takes every target, 0 only targets
                    // whose attributes[1] equals column [10], 1 only targets whose attributes[1]
                    // differs from it; any other value makes the rule inert.
                    if (rules[k][9] == -1)
                    {
                        // check distance
                        if (rules[k][8] == 0)
                        {
                            // Mode 0 needs both differences inside their closed ranges. Example:
                            // columns [2] to [5] of -50, 50, -10, 10, this sprite at (100, 40) and
                            // a target at (70, 35) give differences 30 and 5, which match.
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] >= rules[k][2] &&
                                unit.attributes[8] - units[rules[k][1]][l].attributes[8] <= rules[k][3] &&
                                unit.attributes[9] - units[rules[k][1]][l].attributes[9] >= rules[k][4] &&
                                unit.attributes[9] - units[rules[k][1]][l].attributes[9] <= rules[k][5])
                            {
                                // Writing attributes[25] here decides which group of actionRules
                                // and which transitions with a state column apply below, in this
                                // same call.
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                        } else
                            if (rules[k][8] == 1)
                        {
                            // Mode 1 matches when any single bound is crossed, each tested alone,
                            // so with [2] 50 and [3] -50 a target whose attributes[8] difference
                            // is 60 or -60 matches, while a difference of 0 matches only if the
                            // attributes[9] bounds catch it.
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] >= rules[k][2])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] <= rules[k][3])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }

                            if (unit.attributes[9] - units[rules[k][1]][l].attributes[9] >= rules[k][4])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                            if (unit.attributes[9] - units[rules[k][1]][l].attributes[9] <= rules[k][5])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }

                        }
                    } else
                        if (rules[k][9] == 0)
                    {
                        // Filter 0: targets in any other attributes[1] are skipped before the
                        // distance test.
                        if (units[rules[k][1]][l].attributes[1] != rules[k][10]) continue;
                        // check distance
                        if (rules[k][8] == 0)
                        {
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] >= rules[k][2] &&
                                unit.attributes[8] - units[rules[k][1]][l].attributes[8] <= rules[k][3] &&
                                unit.attributes[9] - units[rules[k][1]][l].attributes[9] >= rules[k][4] &&
                                unit.attributes[9] - units[rules[k][1]][l].attributes[9] <= rules[k][5])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                        } else
                            if (rules[k][8] == 1)
                        {
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] >= rules[k][2])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] <= rules[k][3])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }

                            if (unit.attributes[9] - units[rules[k][1]][l].attributes[9] >= rules[k][4])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                            if (unit.attributes[9] - units[rules[k][1]][l].attributes[9] <= rules[k][5])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }

                        }
                    } else
                        if (rules[k][9] == 1)
                    {
                        // Filter 1: the inverse, skipping targets whose attributes[1] equals
                        // column [10].
                        if (units[rules[k][1]][l].attributes[1] == rules[k][10]) continue;
                        // check distance
                        if (rules[k][8] == 0)
                        {
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] >= rules[k][2] &&
                                unit.attributes[8] - units[rules[k][1]][l].attributes[8] <= rules[k][3] &&
                                unit.attributes[9] - units[rules[k][1]][l].attributes[9] >= rules[k][4] &&
                                unit.attributes[9] - units[rules[k][1]][l].attributes[9] <= rules[k][5])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                        } else
                            if (rules[k][8] == 1)
                        {
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] >= rules[k][2])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                            if (unit.attributes[8] - units[rules[k][1]][l].attributes[8] <= rules[k][3])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }

                            if (unit.attributes[9] - units[rules[k][1]][l].attributes[9] >= rules[k][4])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }
                            if (unit.attributes[9] - units[rules[k][1]][l].attributes[9] <= rules[k][5])
                            {
                                unit.attributes[25] = rules[k][0];
                                break;
                            }

                        }
                    }
                }
            }
        }

        // Action rules are read from the group for attributes[25] as the rule scan just left it,
        // and this loop runs even when rules is null. The first row that passes every test fires,
        // resets attributes[30] to 0 and stops the loop, so row order sets priority.
        for (int k=0;k<actionRules[unit.attributes[25]].length;k++)
        {
            // skip rules while the counter is at zero
            if (unit.attributes[30] == 0) continue;
            // skip rule on non-matching counter
            if (unit.attributes[30] % actionRules[unit.attributes[25]][k][2] != 0) continue;
            // check for matching states
            if (unit.attributes[1] != actionRules[unit.attributes[25]][k][1]) continue;
            // Column [4] of 2 accepts either attributes[2]; 0 or 1 must equal it.
            if (!((actionRules[unit.attributes[25]][k][4] == 2) ||
                (actionRules[unit.attributes[25]][k][4] == unit.attributes[2]))) continue;
            // The roll is abs(nextInt() % 100), 0 to 99, so a chance of 30 passes on rolls 0 to
            // 30, and 100 skips the roll.
            if ((actionRules[unit.attributes[25]][k][3] == 100) || (Math.abs(random.nextInt() % 100) <= actionRules[unit.attributes[25]][k][3]))
            {
                // Column [5] of -1 means no range test.
                if (actionRules[unit.attributes[25]][k][5] == -1)
                {
                    // With attributes[30] at 0 the first test of this loop skips every action rule
                    // on later calls until the counter is nonzero again.
                    unit.attributes[30] = 0;
                    pendingAction = actionRules[unit.attributes[25]][k][0];
                    actionChosen = true;
                    break;
                }

                int rangesID = actionRules[unit.attributes[25]][k][5];
                // Stays false when ranges is null or the row is empty, so such a rule never fires.
                boolean rangeMatch = false;
                // every triple names an attribute with its upper and lower bound
                if (ranges != null)
                    for (int l=0;l<ranges[rangesID].length;l+=3)
                    {
                        // The first failing triple stops the scan with rangeMatch still false.
                        // Example: a row {3, 50, 10} holds for attributes[3] 30 and fails for 60
                        // or 5.
                        if (unit.attributes[ranges[rangesID][l]] > ranges[rangesID][l+1] ||
                            unit.attributes[ranges[rangesID][l]] < ranges[rangesID][l+2])
                            break;
                        // Reaching the last triple without a failure means all triples held; for a
                        // row of 6 entries this happens at l 3.
                        if (l >= ranges[rangesID].length-3)
                        {
                            rangeMatch = true;
                            break;
                        }
                    }

                if (rangeMatch)
                {
                    unit.attributes[30] = 0;
                    pendingAction = actionRules[unit.attributes[25]][k][0];
                    actionChosen = true;
                    break;
                }
            }
        }
        }

        // Transitions are skipped entirely while attributes[1] is 14. The first transition that
        // passes its filters and then succeeds ends the loop; one that passes the filters but
        // fails its condition or contact test lets the next row be tried.
        if ((transitions != null) && (unit.attributes[1] != 14))
        for (int k=0;k<transitions.length;k++)
        {
            // state match
            if (!((transitions[k][0] == -1) || (unit.attributes[25] == transitions[k][0]))) continue;

            // action match
            if (!((transitions[k][4] == -1) || (unit.attributes[1] == transitions[k][4]))) continue;
            // dir match
            if (!((transitions[k][5] == 2) || (unit.attributes[2] == transitions[k][5]))) continue;
            // counter match
            if (!((transitions[k].length == 6) || ((transitions[k].length >= 7) && unit.attributes[30] % transitions[k][6] == 0))) continue;

            // Column [2] of -1 means no wall condition, so the contact test alone decides, and a
            // row with [2] and [3] both -1 never fires. A just-fired action rule left
            // attributes[30] at 0, so every period test above passes in the same call.
            if (transitions[k][2] == -1)
            {
                // tryUnitAction can change this sprite and others even when it returns false, so a
                // row reaching this call may change sprites without firing.
                if ((transitions[k][3] != -1) && tryUnitAction(transitions[k][3]))
                {
                    if (transitions[k][1] != -1)
                    {
                        // group 5 does not take over the actions 12 and 13
                        if ((unit.attributes[0] != 5) || 
                                ((unit.attributes[0] == 5) && (transitions[k][1] != 13) && (transitions[k][1] != 12)))
                        {
                            // For attributes[0] 5, a 12 or 13 here leaves pendingAction as
                            // tryUnitAction set it, for example 1 after a contact where
                            // attributes[24] was 0 and the directions differed; attributes[30] is
                            // still reset and actionChosen still set.
                            pendingAction = transitions[k][1];
                        }
                        
                        unit.attributes[30] = 0;
                        actionChosen = true;
                    }
                    // Rows longer than 7 also carry a direct write and must then have at least 10
                    // entries; [7] 0 writes into this sprite, 1 into units[0][0], and other values
                    // write nothing.
                    if (transitions[k].length > 7)
                    {
                        if (transitions[k][7] == 0)
                        {
                            unit.attributes[transitions[k][8]] = transitions[k][9];
                        } else
                            if (transitions[k][7] == 1)
                        {
                            units[0][0].attributes[transitions[k][8]] = transitions[k][9];
                        }
                    }
                    // The break runs whether or not column [1] pended an action, so a row with [1]
                    // of -1 can still stop later rows.
                    break;
                }
            } else
            {
                if (transitions[k][3] == -1)
                {
                    // Condition-only rows: no contact test is made.
                    if (checkCondition(transitions[k][2]))
                    {
                        if (transitions[k][1] != -1)
                        {
                            // The attributes[0] 5 exception of the other branches does not apply
                            // here, so any action in column [1] is pended.
                            pendingAction = transitions[k][1];
                            unit.attributes[30] = 0;
                            actionChosen = true;
                        }

                        if (transitions[k].length > 7)
                        {
                            if (transitions[k][7] == 0)
                            {
                                unit.attributes[transitions[k][8]] = transitions[k][9];
                            } else
                                if (transitions[k][7] == 1)
                            {
                                units[0][0].attributes[transitions[k][8]] = transitions[k][9];
                            }
                        }

                        break;
                    }
                } else
                {
                    // The condition is tested first, so tryUnitAction and its side effects run
                    // only when the wall condition already holds.
                    if (checkCondition(transitions[k][2]) && tryUnitAction(transitions[k][3]))
                    {
                        if (transitions[k][1] != -1)
                        {
                            // group 5 does not take over the actions 12 and 13
                            if ((unit.attributes[0] != 5) || 
                                    ((unit.attributes[0] == 5) && (transitions[k][1] != 13) && (transitions[k][1] != 12)))
                            {
                                pendingAction = transitions[k][1];
                            }

                            unit.attributes[30] = 0;
                            actionChosen = true;
                        }

                        if (transitions[k].length > 7)
                        {
                            if (transitions[k][7] == 0)
                            {
                                unit.attributes[transitions[k][8]] = transitions[k][9];
                            } else
                                if (transitions[k][7] == 1)
                            {
                                units[0][0].attributes[transitions[k][8]] = transitions[k][9];
                            }
                        }

                        break;
                    }
                }
            }
        }

        // -1 skips the per-target check. Group 69 checks only its on-screen units in
        // attributes[1] 0 that share this unit's attributes[9]. Any other group checks only its
        // unit 0.
        if (origGroupId != -1)
        {
           switch(origGroupId)
             {
             case 69:
               if (units[69] == null) return;
                // Each entry that passes is handed to evaluateUnit by its own index, so every
                // matching sprite of group 69 is compared in turn and any of them can choose
                // action 15.
                for (int i = 0; i < units[69].length; i++) {
                  if ((units[69][i].onScreen) && (units[69][i].attributes[1] == 0) &&(units[69][i].attributes[9]==unit.attributes[9])) {
                     evaluateUnit(origGroupId,i);
                  }
                }
               break;
             default:
               // evaluateUnit itself checks that the group and its entry 0 are non-null.
               evaluateUnit(origGroupId,0);
             }
        }
    }

    /**
     * Supplies the two tables checkCondition indexes; they must be set before update reaches any
     * transition whose column [2] is not -1. Only the references are stored, so later changes to
     * the arrays show up here.
     */
    public final void setTables(int [][] conditions,int [][] conditionIndex)
    {
        this.conditions = conditions;
        this.conditionIndex = conditionIndex;
    }

    /**
     * Tests whether this sprite is in contact with a sprite of group destGroupId in the way its
     * attributes[0] requires, applying the effects of that contact as it goes. Types 9, 0x43, 16,
     * 66 and 69 look only at entry 0 of the group; other types scan the group in order and the
     * first entry that returns decides. A null group, or a scan that finds no match, gives false.
     */
    private boolean tryUnitAction(int destGroupId)
    {
        if (units[destGroupId] == null) return false;

        // Types 9 and 0x43 never report success. On contact the world dialog goes to deathState 3, gameState
        // 3 and screenState 26, and the target goes to attributes[1] 14. Contact means this unit
        // standing on the target, or the target standing on it unless the target's attributes[1]
        // is 18.
        if ((unit.attributes[0] == 9) || (unit.attributes[0] == 0x43))
        {
          if (unit.isStandingOn(units[destGroupId][0]) || ((units[destGroupId][0].attributes[1] != 18) && (units[destGroupId][0].isStandingOn(unit))))
            {
              unit.game.dialog.deathState = 3;
              unit.game.gameState = 3;
              unit.game.dialog.screenState = 26;
              units[destGroupId][0].attributes[1] = 14;
            }
          return false;
        } else

        if (unit.attributes[0] == 16)
        {
              // Type 16 succeeds only when entry 0 of the group stands on this sprite, then sets
              // its own attributes[24] and the target's attributes[33] to 1; a target marked this
              // way is passed over by the general scan below.
              if (units[destGroupId][0].isStandingOn(unit))
                {
                      unit.attributes[24] = 1;
                      units[destGroupId][0].attributes[33] = 1;
                      return true;
                }
        } else if (unit.attributes[0] == 66)
        {
              // Type 66 needs the target outside attributes[1] 14 and not inAction, and its own
              // attributes[33] still 0; only the target standing on this sprite counts.
              if ((units[destGroupId][0].attributes[1] != 14) && (unit.attributes[33] == 0) && (!units[destGroupId][0].inAction))
                {
                      if (units[destGroupId][0].isStandingOn(unit))
                            return true;
                }
        }
         else if (unit.attributes[0] == 69)
         {
               // Type 69 accepts contact in either direction.
               if ((units[destGroupId][0].attributes[1] != 14) && (!units[destGroupId][0].inAction))
               {
                 if (units[destGroupId][0].isStandingOn(unit))
                    return true;

                 if (unit.isStandingOn(units[destGroupId][0]))
                    return true;
               }
         }
         else
             for (int i=0;i<units[destGroupId].length;i++)
            {
               // Entries already marked in attributes[33] or in attributes[1] 14 are passed over.
               if ((units[destGroupId][i].attributes[33] != 0) ||
                   (units[destGroupId][i].attributes[1] == 14)) continue;

               // Group 7: contact counts only while the target's attributes[1] is 8 to 11. When
               // attributes[32] is at most 0 the target rolls an amount into its attributes[4]
               // with randomInRange(10, 20) and this sprite's attributes[3] drops by it, for
               // example from 100 to 86 on a roll of 14; the contact returns true either way.
               if (destGroupId == 7)
                 {
                      if ((units[destGroupId][i].attributes[1] >= 8) && (units[destGroupId][i].attributes[1] <= 11))
                      if (unit.isStandingOn(units[destGroupId][i]))
                        {
                             if (unit.attributes[32] <= 0)
                             {
                              // Type 5 takes the amount only once its attributes[24] is nonzero.
                              if ((unit.attributes[0] != 5) ||
                                  ((unit.attributes[0] == 5) && (unit.attributes[24] != 0)))      {
                              units[destGroupId][i].attributes[4] = units[destGroupId][i].randomInRange(10,20);
                              unit.attributes[3] -= units[destGroupId][i].attributes[4];
                              }
                              if ((unit.attributes[0] != 7) && 
                              (unit.attributes[0] != 15)) {
                                // Setting attributes[32] to 15 makes the check above refuse
                                // further amounts until attributes[32] is 0 or less again; types 7
                                // and 15 never set it here.
                                unit.attributes[32] = 15;
                              }
                             }
                             return true;
                        }
                 } else if (destGroupId == 26)
                    {
                      // Group 26: while this sprite's attributes[1] is outside 11 to 14, standing
                      // on the target copies the target's cache[7] into attributes[24] if the
                      // target's attributes[5] is positive, and otherwise clears attributes[24].
                      if (!((unit.attributes[1] >= 11) && (unit.attributes[1] <= 14)))
                      if (unit.isStandingOn(units[destGroupId][i]))
                        {
                             if (units[destGroupId][i].attributes[5] > 0) {
                               unit.attributes[24] = units[destGroupId][i].cache[7];
                             } else {
                               unit.attributes[24] = 0;
                             }
                             return true;
                        }

                    } else
                    if (destGroupId == 37)
                    {
                           // Group 37: a target in attributes[1] 3 that this sprite stands on is
                           // moved to attributes[1] 1 with its counter restarted.
                           if (units[destGroupId][i].attributes[1] == 3)
                            if (unit.isStandingOn(units[destGroupId][i]))
                             {
                             units[destGroupId][i].attributes[1] = 1;
                             units[destGroupId][i].attributes[30] = 0;
                             return true;
                             }
                    } else
                    if (destGroupId == 3)
                    {
                           // Group 3: a pure test with no writes, true only for a target in
                           // attributes[1] 8.
                           if (units[destGroupId][i].attributes[1] == 8)
                            if (unit.isStandingOn(units[destGroupId][i]))
                             {
                             return true;
                             }
                    } else
                    if (destGroupId == 0)
                    {
                            // Group 0 splits into three paths: type 5, the other types apart from
                            // 42 and 48, and types 42 and 48.
                            if ((unit.attributes[0] != 42) &&
                                (unit.attributes[0] != 48))
                            {
                                if (unit.attributes[0] == 5)
                                {
                                if (unit.isStandingOn(units[destGroupId][i]))
                                {
                                    // Type 5 on contact: with attributes[24] 0 and a target whose
                                    // attributes[2] differs from its own, it pends action 1 and
                                    // sets attributes[24] to 1, so a later contact pends 12 unless
                                    // attributes[24] is cleared in between. Either way the target
                                    // is put in attributes[1] 31 with attributes[26] -12,
                                    // attributes[27] -6, both counters reset and inAction set.
                                    if ((unit.attributes[24] == 0) && (unit.attributes[2] != units[destGroupId][i].attributes[2]))
                                    {
                                        pendingAction = 1;
                                        unit.attributes[24] = 1;
                                    } else
                                        pendingAction = 12;
                                    units[destGroupId][i].attributes[1] = 31;
                                    units[destGroupId][i].attributes[26] = -12;
                                    units[destGroupId][i].attributes[27] = -6;
                                    units[destGroupId][i].attributes[30] = 0;
                                    units[destGroupId][i].attributes[29] = 0;
                                    units[destGroupId][i].inAction = true;
                                    return true;
                                }
                                } else
                                if (unit.isStandingOn(units[destGroupId][i]))
                                {
                                    // Types 15 and 35 report contact without touching the target.
                                    if ((unit.attributes[0] == 15) || (unit.attributes[0] == 35))
                                        return true;
                                    // Every type except 28 puts the target in the same
                                    // attributes[1] 31 setup as type 5 does.
                                    if (unit.attributes[0] != 28)
                                    {
                                        units[destGroupId][i].attributes[1] = 31;
                                        units[destGroupId][i].attributes[26] = -12;
                                        units[destGroupId][i].attributes[27] = -6;
                                        units[destGroupId][i].attributes[30] = 0;
                                        units[destGroupId][i].attributes[29] = 0;
                                        units[destGroupId][i].inAction = true;
                                        return true;
                                    }
                                    // Type 28 instead subtracts its own attributes[4] from the
                                    // target's attributes[3], puts the target in attributes[1] 12
                                    // and gives it an attributes[32] of 25, which blocks a repeat
                                    // until that value is 0 or less; while this sprite is in
                                    // attributes[1] 13, or while the block holds, the scan moves
                                    // on to the next entry.
                                    if ((units[destGroupId][i].attributes[32] <= 0) && (unit.attributes[1] != 13)){
                                        units[destGroupId][i].attributes[3] -= unit.attributes[4];
                                        units[destGroupId][i].attributes[1] = 12;
                                        units[destGroupId][i].attributes[32] = 25;
                                        return true;                                   
                                    }
                                }
                            } else
                            if (unit.isStandingOn(units[destGroupId][i]))
                            {
                                // Types 42 and 48 always set up the target, but return true only
                                // for type 48 or when the target's attributes[43] is at least 2;
                                // otherwise false ends the scan with the target already changed.
                                units[destGroupId][i].attributes[1] = 31;
                                units[destGroupId][i].attributes[26] = -12;
                                units[destGroupId][i].attributes[27] = -6;
                                units[destGroupId][i].attributes[30] = 0;
                                units[destGroupId][i].attributes[29] = 0;
                                units[destGroupId][i].inAction = true;
                                if ((unit.attributes[0] == 48) || (units[destGroupId][i].attributes[43] >= 2))
                                {
                                unit.attributes[30] = 0;
                                return true;
                                }
                                return false;
                            }


                    } else if (destGroupId == 1)
                     {
                         // Group 1: the target's attributes[1] picks the case. In each case a
                         // contact computes an amount into units[1][0].attributes[4] from the two
                         // bounds of row attributes[41]-1 of units[0][0].collisionBoxes, so
                         // units[0][0].attributes[41] must be at least 1. Case 20 rolls between
                         // the bounds as they are, 30 doubles both, 31 halves both, and any other
                         // value takes the lower bound without rolling.
                         switch (units[destGroupId][i].attributes[1])
                         {
                         case 20:
                                if (unit.isStandingOn(units[destGroupId][i]))
                                {
                                    // Types 31, 43 and 49 count the contact before any amount is
                                    // taken.
                                    if ((unit.attributes[0] == 31) ||
                                        (unit.attributes[0] == 43) ||
                                        (unit.attributes[0] == 49))
                                           return true;

                                    // The target moves to attributes[1] 21 before the type checks,
                                    // so this also happens for types that go on to return false.
                                    units[destGroupId][i].attributes[1] = 21;
                                    units[destGroupId][i].attributes[30] = 0;
                                    if (unit.attributes[0] == 5)
                                    {
                                        if (unit.attributes[32] <= 0)
                                        {
                                            // Type 5 with attributes[24] 0 and a different
                                            // attributes[2] only pends action 1 and takes no
                                            // amount; unlike case 30 it leaves attributes[24]
                                            // unchanged.
                                            if ((unit.attributes[24] == 0) && (unit.attributes[2] != units[destGroupId][i].attributes[2]))
                                              pendingAction = 1;
                                            else
                                            {
                                            units[1][0].attributes[4] = units[1][0].randomInRange(units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0],units[0][0].collisionBoxes[units[0][0].attributes[41]-1][1]);
                                              // The bonus is 1.5 times in integer steps: 10
                                              // becomes 15 and 11 becomes 16 (11 + 5). It needs a
                                              // positive petCount, and the unit of group
                                              // 25+activePet with attributes[5] above 0 and
                                              // cache[11] equal to 1. That group must exist
                                              // whenever petCount is positive.
                                              if ((unit.game.gameLevel.petCount > 0) &&
                                                  (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&
                                                  (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                                units[1][0].attributes[4] += (units[1][0].attributes[4]/2);
                                            // The amount is subtracted once, and a second time
                                            // while this sprite is in attributes[1] 12 or 34,
                                            // which also sets attributes[5] to 1. Example: amount
                                            // 15 and attributes[3] 100 give 85, or 70 in
                                            // attributes[1] 12.
                                            unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                            unit.attributes[5] = 0;                                            
                                            if ((unit.attributes[1] == 12) || (unit.attributes[1] == 34)) {
                                              unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                              unit.attributes[5] = 1;
                                            }
                                            pendingAction = 13;
                                            unit.attributes[32] = 15;
                                            }
                                            return true;
                                        }
                                        // With attributes[32] above 0 the break leaves the switch
                                        // and the scan goes on to the next entry.
                                        break;
                                    }
                                    // Types 14, 35, 38, 42, 48 and 58 fall to the return false
                                    // after this block, which ends the scan.
                                    if (!((unit.attributes[0] == 14) ||
                                          (unit.attributes[0] == 35) ||
                                          (unit.attributes[0] == 38) ||
                                          (unit.attributes[0] == 42) || 
                                          (unit.attributes[0] == 48) || 
                                          (unit.attributes[0] == 58)))
                                        {
                                            if (unit.attributes[32] <= 0)
                                            {

                                             units[1][0].attributes[4] = units[1][0].randomInRange(units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0],units[0][0].collisionBoxes[units[0][0].attributes[41]-1][1]);
                                             if ((unit.game.gameLevel.petCount > 0) &&
                                                 (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&                                              
                                                 (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                                 units[1][0].attributes[4] += (units[1][0].attributes[4]/2);
                                             unit.attributes[5] = 0;
                                             // Type 23 in attributes[1] 11 and type 20 in
                                             // attributes[1] 2 double the amount with a left shift
                                             // and set attributes[5] to 1.
                                             if ((unit.attributes[0] == 23) && (unit.attributes[1] == 11)) {
                                                 units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                                 unit.attributes[5] = 1;
                                             }
                                             if ((unit.attributes[0] == 20) && (unit.attributes[1] == 2)) {
                                                 units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                                 unit.attributes[5] = 1;
                                             }
                                             // Types 7, 37 and 58 take no amount. For the others
                                             // the amount is subtracted, and again in
                                             // attributes[1] 34, or in attributes[1] 12 for types
                                             // 2 to 8. Example: roll 10, pet bonus to 15, type 23
                                             // in attributes[1] 11 doubles it to 30, and
                                             // attributes[3] 100 becomes 70.
                                             if (!((unit.attributes[0] == 7) ||
                                                   (unit.attributes[0] == 37) || 
                                                   (unit.attributes[0] == 58)))
                                                {
                                             unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                             if (unit.attributes[1] == 34) {
                                                 unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                                 unit.attributes[5] = 1;
                                             } else
                                             if ((unit.attributes[1] == 12) && (unit.attributes[0] >= 2) && (unit.attributes[0] <= 8)){
                                                 unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                                 unit.attributes[5] = 1;
                                             }
                                                }
                                            // Types 7 and 15 leave attributes[32] as it is.
                                            if (!((unit.attributes[0] == 7) ||
                                                  (unit.attributes[0] == 15))) {                                                
                                                unit.attributes[32] = 15;
                                            }
                                            return true;
                                            }
                                            break;
                                        }
                                    return false;
                                }

                             break;
                         case 30:
                                if (unit.isStandingOn(units[destGroupId][i]))
                                {
                                    if ((unit.attributes[0] == 31) ||
                                        (unit.attributes[0] == 43) ||
                                        (unit.attributes[0] == 49))
                                           return true;

                                    // Case 30 moves the target to attributes[1] 31, again before
                                    // the type checks.
                                    units[destGroupId][i].attributes[1] = 31;
                                    units[destGroupId][i].attributes[30] = 0;
                                    if (unit.attributes[0] == 5)
                                    {
                                        if (unit.attributes[32] <= 0)
                                        {
                                            // Here type 5 also sets attributes[24] to 1 when it
                                            // pends action 1, so its next contact takes an amount.
                                            if ((unit.attributes[24] == 0) && (unit.attributes[2] != units[destGroupId][i].attributes[2]))
                                            {
                                              unit.attributes[24] = 1;
                                              pendingAction = 1;
                                            }
                                            else
                                            {
                                            // Both bounds are doubled before the roll: bounds 5
                                            // and 8 become 10 and 16.
                                            units[1][0].attributes[4] = units[1][0].randomInRange(units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0] << 1,units[0][0].collisionBoxes[units[0][0].attributes[41]-1][1] << 1);
                                              if ((unit.game.gameLevel.petCount > 0) &&
                                                  (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&
                                                  (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                                units[1][0].attributes[4] += (units[1][0].attributes[4]/2);
                                            unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                            // Outside attributes[1] 12 and 34 attributes[5] is
                                            // cleared; inside them the amount is taken twice.
                                            if ((unit.attributes[1] != 12) && (unit.attributes[1] != 34)) {
                                              unit.attributes[5] = 0;
                                            } else {
                                              unit.attributes[5] = 1;
                                              unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                            }
                                            pendingAction = 13;
                                            unit.attributes[32] = 15;
                                            }
                                            return true;
                                        }
                                        break;
                                    }
                                    // Case 30 excludes no type except 35, which counts the contact
                                    // without an amount.
                                    if (unit.attributes[0] == 35)
                                        return true;
                                    if (unit.attributes[32] <= 0)
                                    {
                                     units[1][0].attributes[4] = units[1][0].randomInRange(units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0] << 1,units[0][0].collisionBoxes[units[0][0].attributes[41]-1][1] << 1);
                                     if ((unit.game.gameLevel.petCount > 0) &&
                                         (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&                                              
                                         (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                         units[1][0].attributes[4] += (units[1][0].attributes[4]/2);
                                     unit.attributes[5] = 0;
                                     if ((unit.attributes[0] == 23) && (unit.attributes[1] == 11)) {
                                         units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                         unit.attributes[5] = 1;
                                     }
                                     if ((unit.attributes[0] == 20) && (unit.attributes[1] == 2)) {
                                         units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                         unit.attributes[5] = 1;
                                     }
                                     if (!((unit.attributes[0] == 7) ||
                                           (unit.attributes[0] == 37) || 
                                           (unit.attributes[0] == 58)))
                                        {
                                     unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                     if (unit.attributes[1] == 34) {
                                         unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                         unit.attributes[5] = 1;
                                     } else
                                     if ((unit.attributes[1] == 12) && (unit.attributes[0] >= 2) && (unit.attributes[0] <= 8)){
                                         unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                         unit.attributes[5] = 1;
                                     }
                                        }
                                    // In this case types 37 and 58 also keep attributes[32]
                                    // unchanged.
                                    if (!((unit.attributes[0] == 7) ||
                                          (unit.attributes[0] == 15) ||
                                          (unit.attributes[0] == 37) ||
                                          (unit.attributes[0] == 58))) {                                                
                                        unit.attributes[32] = 15;
                                    }
                                    return true;
                                    }
                                    break;
                                }

                             break;
                         case 31:
                            // Case 31 leaves the target's attributes[1] as it is. Type 5 needs
                            // attributes[32] at most 0 before the contact test.
                            if (unit.attributes[0] == 5)
                            {
                               if ((unit.attributes[32] <= 0) && unit.isStandingOn(units[destGroupId][i]))
                               {
                               if ((unit.attributes[24] == 0) && (unit.attributes[2] != units[destGroupId][i].attributes[2]))
                                 pendingAction = 1;
                               else
                               {
                               // Both bounds are halved with integer division: 5 and 8 become 2
                               // and 4.
                               units[1][0].attributes[4] = units[1][0].randomInRange(units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0] / 2,units[0][0].collisionBoxes[units[0][0].attributes[41]-1][1] / 2);

                                if ((unit.game.gameLevel.petCount > 0) &&
                                    (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&                                        
                                    (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                    units[1][0].attributes[4] += (units[1][0].attributes[4]/2);

                               unit.attributes[3] -= units[destGroupId][i].attributes[4];
                               unit.attributes[5] = 0;

                               if ((unit.attributes[1] == 12) || (unit.attributes[1] == 34)) {
                                   unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                   unit.attributes[5] = 1;
                               }
                               pendingAction = 13;
                               unit.attributes[32] = 15;
                               }
                               return true;
                               }
                               break;
                            }
                              // Excluded types return false at once, whether or not they touch the
                              // target.
                              if (!((unit.attributes[0] == 14) ||
                                    (unit.attributes[0] == 35) ||
                                    (unit.attributes[0] == 38) ||
                                    (unit.attributes[0] == 42) || 
                                    (unit.attributes[0] == 48) || 
                                    (unit.attributes[0] == 58)))
                              {
                               // For the remaining types a contact while attributes[32] is above 0
                               // is no match, and the scan continues.
                               if ((unit.attributes[32] <= 0) && unit.isStandingOn(units[destGroupId][i]))
                               {
                                   if ((unit.attributes[0] == 31) ||
                                       (unit.attributes[0] == 43)
                                       || (unit.attributes[0] == 49)) return true;

                               units[1][0].attributes[4] = units[1][0].randomInRange(units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0] / 2,units[0][0].collisionBoxes[units[0][0].attributes[41]-1][1] / 2);
                               if ((unit.game.gameLevel.petCount > 0) &&
                                   (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&                                                     
                                   (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                    units[1][0].attributes[4] += (units[1][0].attributes[4]/2);
                               unit.attributes[5] = 0;
                               if ((unit.attributes[0] == 23) && (unit.attributes[1] == 11)) {
                                   units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                   unit.attributes[5] = 1;
                               }
                               if ((unit.attributes[0] == 20) && (unit.attributes[1] == 2)) {
                                   units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                   unit.attributes[5] = 1;
                               }
                               if (!((unit.attributes[0] == 7) ||
                                     (unit.attributes[0] == 37) ||
                                     (unit.attributes[0] == 58))) {
                                  unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                  if (unit.attributes[1] == 34)
                                  {
                                    unit.attributes[5] = 1;
                                    unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                  }
                                  else
                                  if ((unit.attributes[1] == 12) && (unit.attributes[0] >= 2) && (unit.attributes[0] <= 8)){
                                    unit.attributes[5] = 1;
                                    unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                  }
                               }
                               if (!((unit.attributes[0] == 7) ||
                                     (unit.attributes[0] == 15))) {
                                unit.attributes[32] = 15;                                                                  
                               }
                               return true;
                               }
                               break;
                              }
                              return false;
                         // Any other target attributes[1]: like case 31, but the amount is the
                         // lower bound itself with no random roll, and the target is not changed.
                         default:

                            if (unit.attributes[0] == 5)
                            {
                               if ((unit.attributes[32] <= 0) && unit.isStandingOn(units[destGroupId][i]))
                               {
                               if ((unit.attributes[24] == 0) && (unit.attributes[2] != units[destGroupId][i].attributes[2]))
                                 pendingAction = 1;
                               else
                               {
                               // Example: bounds 5 and 8 give 5, or 7 with the pet bonus.
                               units[1][0].attributes[4] = units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0];

                                if ((unit.game.gameLevel.petCount > 0) &&
                                    (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&                                        
                                    (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                    units[1][0].attributes[4] += (units[1][0].attributes[4]/2);

                               unit.attributes[3] -= units[destGroupId][i].attributes[4];
                               unit.attributes[5] = 0;

                               if ((unit.attributes[1] == 12) || (unit.attributes[1] == 34)) {
                                   unit.attributes[5] = 1;
                                   unit.attributes[3] -= units[destGroupId][i].attributes[4];
                               }
                               pendingAction = 13;
                               unit.attributes[32] = 15;
                               }
                               return true;
                               }
                               break;
                            }
                              if (!((unit.attributes[0] == 14) ||
                                    (unit.attributes[0] == 35) ||
                                    (unit.attributes[0] == 38) ||
                                    (unit.attributes[0] == 42) || 
                                    (unit.attributes[0] == 48) || 
                                    (unit.attributes[0] == 58)))
                              {
                               if ((unit.attributes[32] <= 0) && unit.isStandingOn(units[destGroupId][i]))
                               {
                                   if ((unit.attributes[0] == 31) ||
                                       (unit.attributes[0] == 43)
                                       || (unit.attributes[0] == 49)) return true;

                               units[1][0].attributes[4] = units[0][0].collisionBoxes[units[0][0].attributes[41]-1][0];
                               if ((unit.game.gameLevel.petCount > 0) &&
                                   (units[25+unit.game.gameLevel.activePet][0].attributes[5] > 0) &&                                                     
                                   (units[25+unit.game.gameLevel.activePet][0].cache[11] == 1))
                                    units[1][0].attributes[4] += (units[1][0].attributes[4]/2);
                               unit.attributes[5] = 0;
                               if ((unit.attributes[0] == 23) && (unit.attributes[1] == 11)) {
                                   units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                   unit.attributes[5] = 1;
                               }
                               if ((unit.attributes[0] == 20) && (unit.attributes[1] == 2)) {
                                   units[1][0].attributes[4] = units[1][0].attributes[4]<<1;
                                   unit.attributes[5] = 1;
                               }
                               if (!((unit.attributes[0] == 7) ||
                                     (unit.attributes[0] == 37) ||
                                     (unit.attributes[0] == 58))) {
                                  unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                  if (unit.attributes[1] == 34)
                                  {
                                    unit.attributes[5] = 1;
                                    unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                  }
                                  else
                                  if ((unit.attributes[1] == 12) && (unit.attributes[0] >= 2) && (unit.attributes[0] <= 8)){
                                    unit.attributes[5] = 1;
                                    unit.attributes[3] -= units[destGroupId][i].attributes[4];
                                  }
                               }
                               if (!((unit.attributes[0] == 7) ||
                                     (unit.attributes[0] == 15))) {
                                unit.attributes[32] = 15;                                                                  
                               }
                               return true;
                               }
                               break;
                              }
                              return false;
                         }
                      
                    } else
                    if (unit.attributes[0] == 5)
                    {
                          // Any group not named above: type 5 takes the target's own attributes[4]
                          // as the amount, once, with the same choice between action 1 and 13 as
                          // in group 1.
                          if ((unit.attributes[32] <= 0) && unit.isStandingOn(units[destGroupId][i]))
                           {
                           if ((unit.attributes[24] == 0) && (unit.attributes[2] != units[destGroupId][i].attributes[2]))
                             pendingAction = 1;
                           else
                           {
                            unit.attributes[3] -= units[destGroupId][i].attributes[4];
                            pendingAction = 13;
                           unit.attributes[32] = 15;
                           }
                           return true;
                           }
                    } else
                    if (unit.isStandingOn(units[destGroupId][i]) && (unit.attributes[32] <= 0))
                    {
                         // Other types take the target's attributes[4] unless they are 7, 14, 37
                         // or 58, and set attributes[32] unless they are 7, 14 or 15.
                         if (!((unit.attributes[0] == 7) ||
                               (unit.attributes[0] == 14) ||
                               (unit.attributes[0] == 37) ||
                               (unit.attributes[0] == 58)))
                          unit.attributes[3] -= units[destGroupId][i].attributes[4];
                           if (!((unit.attributes[0] == 7) ||
                                 (unit.attributes[0] == 14) ||
                                 (unit.attributes[0] == 15))) {
                            unit.attributes[32] = 15;
                           }
                         return true;
                    }
            }

        // Reached when no entry of the group decides, or for types 16, 66 and 69 without contact.
        return false;
    }



    /**
     * Evaluates a wall condition through the sprite's resolveWallCollision.
     * conditionIndex[conditionId] gives a mode and a row of conditions, whose column [1] is the
     * direction passed in. Mode 1 needs the call to return true, mode 0 needs false, and any other
     * mode gives false. Direction values below 2 also require attributes[2] to equal them; values
     * of 2 or more skip that requirement.
     */
    private boolean checkCondition(int conditionId)
    {
        if (conditionIndex[conditionId][0] == 1)
        {
            if (conditions[conditionIndex[conditionId][1]][1] < 2)
            {
            // The attributes[2] test comes first, so with a mismatched direction
            // resolveWallCollision is not called at all.
            if ((unit.attributes[2]==conditions[conditionIndex[conditionId][1]][1]) && (unit.resolveWallCollision(conditions[conditionIndex[conditionId][1]][1]))) {

                return true;
            }
            } else
            if (unit.resolveWallCollision(conditions[conditionIndex[conditionId][1]][1]))
            {
                // run the wall check again for the unit's own direction
                if ((unit.attributes[0] == 2) || (unit.attributes[0] == 19)) unit.resolveWallCollision(unit.attributes[2]);
            return true;
            }
        } else
            if (conditionIndex[conditionId][0] == 0)
        {
            if (conditions[conditionIndex[conditionId][1]][1] < 2)
           {
            // Mode 0 mirrors mode 1: for direction 1 and attributes[2] 1, a false from
            // resolveWallCollision makes the condition hold.
            if ((unit.attributes[2]==conditions[conditionIndex[conditionId][1]][1]) && (!unit.resolveWallCollision(conditions[conditionIndex[conditionId][1]][1]))) {

                return true;
            }
           } else
            if (!(unit.resolveWallCollision(conditions[conditionIndex[conditionId][1]][1]))) {

                return true;
            }

        }
        return false;
    }

    /**
     * Acts only when attributes[1] is 0 or 20. objectId selects a row of groups (0 to 5). Only
     * on-screen units that are not in state 14 count, and a hit moves attributes[1] from 0 to 28
     * or from 20 to 21.
     */
    public final void reactToState(int objectId)
    {
        // attributes[1] 0: a hit in any listed group sets 28, and the break only leaves that
        // group's loop, so later groups are still tested and collideWith still called.
        if (unit.attributes[1] == 0)
          {
             for (int i=0;i<groups[objectId].length;i++)
            {
               if (units[groups[objectId][i]] != null)
               for (int j=0;j<units[groups[objectId][i]].length;j++)
               {
                if (!units[groups[objectId][i]][j].onScreen) continue;

                // collideWith gets the sprite's attributes[2] as its direction argument; targets
                // in attributes[1] 14 are not passed to it at all.
                if ((units[groups[objectId][i]][j].attributes[1] != 14) && (unit.collideWith(units[groups[objectId][i]][j],unit.attributes[2])))
                  {
                  unit.attributes[1] = 28;
                  break;
                  }
               }
            }
            return;
          } else

          if (unit.attributes[1] == 20)
          {
               // attributes[1] 20: group 35 is tested first, then the groups of the objectId row,
               // and either can set 21 and restart attributes[30]. units[5] needs an entry at
               // every index j reached in group 35.
               if (units[35] != null)
               for (int j=0;j<units[35].length;j++)
               {
                if (!units[35][j].onScreen) continue;
                // Only entries of group 35 with attributes[1] 3 or below count.
                if ((units[35][j].attributes[1] <= 3) && (unit.collideWith(units[35][j],unit.attributes[2])))
                  {
                  unit.attributes[1] = 21;
                  unit.attributes[30] = 0;
                  // the matching unit of group 5 reacts as well
                  units[5][j].attributes[1] = 1;
                  units[5][j].attributes[30] = 0;
                  break;
                  }
               }

              // This loop runs even after the group 35 loop matched, so attributes[30] can be
              // reset more than once in one call.
              for (int i=0;i<groups[objectId].length;i++)
            {
               if (units[groups[objectId][i]] != null)
               for (int j=0;j<units[groups[objectId][i]].length;j++)
               {
                if (!units[groups[objectId][i]][j].onScreen) continue;
                if ((units[groups[objectId][i]][j].attributes[1] != 14) && (unit.collideWith(units[groups[objectId][i]][j],unit.attributes[2])))
                  {
                  unit.attributes[1] = 21;
                  unit.attributes[30] = 0;
                  break;
                  }

               }
            }
           return;
        }


    }

    /**
     * Runs collision checks between this sprite and fixed group lists, choosing the list and the
     * reaction by attributes[1]. elementId is this sprite's position in its own group: the entry
     * at position elementId of the group whose index equals attributes[0] is taken to be the
     * sprite itself and skipped.
     */
    public final void propagate(int objectId,int elementId)
    {
        // Values of attributes[1] not listed below do nothing.
        switch(unit.attributes[1])
        {
        case 0:
        case 6:

        case 14:
        case 13:
        case 12:
        case 7:
        case 8:
              // For attributes[1] 0, 6, 7, 8, 12, 13 and 14, collideWith is called against row 0
              // only for its own effects; the result is not used.
              for (int i=0;i<groups[0].length;i++)
            {
               if (units[groups[0][i]] != null)
               for (int j=0;j<units[groups[0][i]].length;j++)
               {
                if ((unit.attributes[0] == groups[0][i]) && (unit.attributes[0] == groups[0][i]) && (j==elementId)) continue;
                unit.collideWith(units[groups[0][i]][j],unit.attributes[2]);

               }
            }
            break;
        case 3:
        case 1:
            for (int i=0;i<groups[0].length;i++)
            {
                if (units[groups[0][i]] != null)
                    for (int j=0;j<units[groups[0][i]].length;j++)
                    {
                        // Each hit flips attributes[2] (0 to 1, 1 to 0) and sets attributes[1] to
                        // 0; the scan continues, so two hits in one call flip it back.
                        if ((unit.attributes[0] != groups[0][i]) || ((unit.attributes[0] == groups[0][i]) && (j!=elementId)))
                            if (unit.collideWith(units[groups[0][i]][j],unit.attributes[2]))
                            {
                                unit.attributes[2] += 1;
                                unit.attributes[2] %= 2;
                                unit.attributes[1] = 0;
                            }
                    }
            }
            break;
        case 5:
        case 17:
                // Row 3 is tested with direction argument 3. The first hit in a group sets
                // attributes[1] to 7 when a type 37 sprite meets group 37 and to 0 otherwise; the
                // break only leaves that group's loop.
                for (int i=0;i<groups[3].length;i++)
                {
                    if (units[groups[3][i]] != null)
                    for (int j=0;j<units[groups[3][i]].length;j++)
                    {
                        if (!((unit.attributes[0] == groups[3][i]) && (j==elementId)))
                        {
                        if (unit.collideWith(units[groups[3][i]][j],3))
                        {
                            if ((unit.attributes[0] == 37) && (groups[3][i] == 37))
                                unit.attributes[1] = 7;
                            else
                                unit.attributes[1] = 0;
                            break;
                        }
                        }
                    }
                }
            break;

        case 4:
        case 16:
                // Row 1 with direction argument 2; the results are ignored.
                for (int i=0;i<groups[1].length;i++)
                {
                    if (units[groups[1][i]] != null)
                    for (int j=0;j<units[groups[1][i]].length;j++)
                    {
                        if ((unit.attributes[0] != groups[1][i]) || ((unit.attributes[0] == groups[1][i]) && (j!=elementId)))
                             unit.collideWith(units[groups[1][i]][j],2);
                    }
                }
            break;

        case 10:
        case 11:
        case 9:
            // Only type 4 reacts in these states: on a hit with a row 0 sprite it sets
            // attributes[2] to 1 when its attributes[8] is larger, else 0; for example 120 against
            // 100 gives 1, and 100 against 100 gives 0.
            if (unit.attributes[0] == 4) {
                for (int i=0;i<groups[0].length;i++)
                {
                    if (units[groups[0][i]] != null)
                        for (int j=0;j<units[groups[0][i]].length;j++)
                        {
                            if ((unit.attributes[0] != groups[0][i]) || ((unit.attributes[0] == groups[0][i]) && (j!=elementId)))
                                if (unit.collideWith(units[groups[0][i]][j],unit.attributes[2]))
                                {
                                    if (unit.attributes[8] > units[groups[0][i]][j].attributes[8])
                                        unit.attributes[2] = 1;
                                    else
                                    unit.attributes[2] = 0;
                                }
                        }
                }
            }
            break;
        }

    }

    /**
     * Calls resolveWallCollision for effect, ignoring its result, depending on attributes[1] and
     * for some values on attributes[0]; any other attributes[1] does nothing.
     */
    public final void applyState()
    {
        switch (unit.attributes[1])
            {
            case 0:
            case 12:
            case 14:
            case 13:
                // Direction 3 is resolved before the sprite's own attributes[2].
                unit.resolveWallCollision(3);
                unit.resolveWallCollision(unit.attributes[2]);
                break;
            case 30:
            case 1:
            case 3:
            case 16:
              // Here only types 5, 19, 22 and 23 resolve, and only in their own direction.
              if ((unit.attributes[0] == 5) ||
                  (unit.attributes[0] == 19) ||
                  (unit.attributes[0] == 22) ||
                  (unit.attributes[0] == 23)) unit.resolveWallCollision(unit.attributes[2]);
              break;
            case 5:
            case 6:
            case 34:
            case 20:
            case 17:
            case 23:
               // Types 19, 22 and 23 get both calls, in the same order as the first case; other
               // types get none.
               if ((unit.attributes[0] == 19) ||
                  (unit.attributes[0] == 22) ||
                  (unit.attributes[0] == 23))
               {
                unit.resolveWallCollision(3);
                unit.resolveWallCollision(unit.attributes[2]);
                break;
               }
                break;
            }
    }

    // Constructor
    public BattleAi(PlayerSprite unit,PlayerSprite [][] units,Random random)
    {
        // unit is the one this instance drives; units and random are held as given.
        this.unit = unit;
        this.units = units;
        // No table is set here; rules, transitions, actionRules, ranges and the condition tables
        // are set afterwards, and update needs at least actionRules.
        this.random = random;
    }
}
