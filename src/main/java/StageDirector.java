/*
 * Chooses and adjusts the controlled sprite's action from data tables and from contact with a grid
 * of units. runEvents reads the eventTable row picked by attributes[25], then the triggers table,
 * whose tests go through checkCondition and applyToGroup. updateUnitsByState keeps or drops the
 * latch and tests side contacts for the current action, and updateTransitions switches actions on
 * wall contacts. All three share the sprite's attributes array and its latched, latchRow and
 * latchIndex fields. The constructor leaves the tables null: eventTable must be assigned before
 * runEvents is called, while triggers and stateRanges may stay null.
 */
import java.util.Random;

/**
 * Per-frame driver for the controlled sprite `player`. It picks actions from `eventTable` and
 * `triggers`, latches the sprite onto units below it, and reacts to wall contacts.
 * `player.attributes[1]` is the action and `attributes[30]` is the tick counter restarted on every
 * change.
 */
public final class StageDirector {

    /**
     * Each row is a flat list of triples, picked by column 5 of an eventTable entry. A row of
     * length 6 holds two tests, and all of them must pass.
     */
    int[][] stateRanges;
    /**
     * A row reads {unit group, side}. Only the first unit of that group is tested. A side below 2
     * also requires that unit's attributes[2] to equal the side.
     */
    int[][] conditionTargets;
    /**
     * A row reads {mode, conditionTargets row}. Mode 1 needs a wall collision, mode 0 needs its
     * absence, and any other mode never matches.
     */
    int[][] conditions;
    /**
     * Indexed by `player.attributes[25]`, then by entry. An entry reads {next action, required
     * action, tick period, chance, facing or 2 for any, stateRanges row or -1}.
     */
    int[][][] eventTable;

    private PlayerSprite player;
    /**
     * Indexed by group number, then by unit. A group row may be null and is then skipped, but
     * every unit inside a non-null row is dereferenced without a check. The array is kept by
     * reference, so changes made elsewhere are seen here.
     */
    private PlayerSprite[][] units;

    /**
     * A row reads {attributes[25] or -1 for any, new action or -1 to keep it, conditions row or
     * -1, unit group or -1, required action or -1 for any, facing or 2 for any}.
     */
    int[][] triggers;
    /**
     * Used only for the chance rolls in runEvents.
     */
    private Random random;
    int[][] rangePairs = {{10, 20}, {20, 40}, {40, 60}, {60, 90}, {90, 120}, {120, 150}, {150, 200}, {200, 250}, {250, 300},
            {300, 400}};
    /**
     * Row 0 lists groups tested for side contact in the facing direction. Row 1 lists groups
     * tested on side 2 during actions 4 and 21. Row 2 lists groups the sprite can latch onto
     * through side 3.
     */
    private int[][] groupIndices = {{27, 37, 38, 42, 50, 58, 48}, {27, 38, 42, 48, 58, 70},
            {7, 11, 27, 30, 37, 38, 42, 44, 45, 47, 48, 50, 51, 54, 55, 57, 58, 60, 63, 65}};

    /**
     * The settings argument is not stored.
     */
    public StageDirector(PlayerSprite player, PlayerSprite[][] units, Settings settings, Random random) {
        this.player = player;
        this.units = units;
        this.random = random;
    }

    /**
     * Resolves conditions[index] to a conditionTargets row and tests the first unit of that row's
     * group. Mode 1 returns the unit's wall collision on the stored side, and mode 0 returns its
     * negation. For sides below 2, a unit whose attributes[2] differs gives false in both modes,
     * and resolveWallCollision is not called. Example: a conditions row {0, 3} with
     * conditionTargets[3] = {11, 1} is true only when units[11][0].attributes[2] is 1 and
     * resolveWallCollision(1) on it is false.
     */
    private boolean checkCondition(int index) {
        if (this.conditions[index][0] == 1) {
            if (this.conditionTargets[this.conditions[index][1]][1] < 2) {
                if (this.units[this.conditionTargets[this.conditions[index][1]][0]][0].attributes[2] == this.conditionTargets[this.conditions[index][1]][1]) {
                    if (this.units[this.conditionTargets[this.conditions[index][1]][0]][0].resolveWallCollision(this.conditionTargets[this.conditions[index][1]][1])) {
                        return true;
                    }
                }
            } else if (this.units[this.conditionTargets[this.conditions[index][1]][0]][0].resolveWallCollision(this.conditionTargets[this.conditions[index][1]][1])) {
                return true;
            }
        } else if (this.conditions[index][0] == 0) {
            if (this.conditionTargets[this.conditions[index][1]][1] < 2) {
                if (this.units[this.conditionTargets[this.conditions[index][1]][0]][0].attributes[2] == this.conditionTargets[this.conditions[index][1]][1]) {
                    if (!this.units[this.conditionTargets[this.conditions[index][1]][0]][0].resolveWallCollision(this.conditionTargets[this.conditions[index][1]][1])) {
                        return true;
                    }
                }
            } else if (!this.units[this.conditionTargets[this.conditions[index][1]][0]][0].resolveWallCollision(this.conditionTargets[this.conditions[index][1]][1])) {
                return true;
            }
        }
        return false;
    }

    public final void runEvents() {
        // Entries of the current attributes[25] row are tried in order. The first one that passes
        // every test, including its range check, sets the action and ends the scan, so earlier
        // entries take priority.
        for (int i = 0; i < this.eventTable[this.player.attributes[25]].length; i++) {
            // Column 2 is a divisor and must be nonzero. With period 8 an entry can pass at ticks
            // 8, 16 and 24, but never at tick 0, so it cannot fire on the frame right after a
            // change. A chance of 100 skips the roll. Otherwise the roll lies in 0..99 and passes
            // when it is at most the chance, so chance 0 still passes on a roll of 0.
            if (this.player.attributes[30] != 0 && this.player.attributes[30] % this.eventTable[this.player.attributes[25]][i][2] == 0 &&
                    this.player.attributes[1] == this.eventTable[this.player.attributes[25]][i][1] &&
                    (this.eventTable[this.player.attributes[25]][i][4] == 2 ||
                            this.eventTable[this.player.attributes[25]][i][4] == this.player.attributes[2]) &&
                    (this.eventTable[this.player.attributes[25]][i][3] == 100 ||
                            Math.abs(this.random.nextInt() % 100) <= this.eventTable[this.player.attributes[25]][i][3])) {
                // A -1 in column 5 means there is no range test. Otherwise satisfyRanges must pass
                // as well, and if it fails the scan moves on to the next entry.
                if (this.eventTable[this.player.attributes[25]][i][5] == -1) {
                    this.player.attributes[30] = 0;
                    this.player.attributes[1] = this.eventTable[this.player.attributes[25]][i][0];
                    // Entering action 31 also sets attributes[26] to -12 and attributes[27] to -6,
                    // the same values updateTransitions uses when it switches to 31.
                    if (this.player.attributes[1] == 31) {
                        this.player.attributes[26] = -12;
                        this.player.attributes[27] = -6;
                    }
                    break;
                }
                if (satisfyRanges(i)) {
                    this.player.attributes[30] = 0;
                    this.player.attributes[1] = this.eventTable[this.player.attributes[25]][i][0];
                    if (this.player.attributes[1] == 31) {
                        this.player.attributes[26] = -12;
                        this.player.attributes[27] = -6;
                    }
                    break;
                }
            }
        }
        // Triggers are skipped entirely while the action is 14. That check sees the action as the
        // event scan above may just have set it.
        if (triggers != null && this.player.attributes[1] != 14) {
            for (int i = 0; i < this.triggers.length; i++) {
                // A row applies only if its attributes[25], required action and facing columns all
                // match, with -1, -1 and 2 meaning any.
                if ((this.triggers[i][0] == -1 || this.player.attributes[25] == this.triggers[i][0]) &&
                        (this.triggers[i][4] == -1 || this.player.attributes[1] == this.triggers[i][4]) &&
                        (this.triggers[i][5] == 2 || this.player.attributes[2] == this.triggers[i][5])) {
                    // A row takes one of three forms: condition and group both set, condition
                    // only, or group only. A row with both columns at -1 never matches. In the
                    // combined form, applyToGroup runs only when the condition holds. This matters
                    // because applyToGroup can take health and change units.
                    if (this.triggers[i][2] != -1) {
                        if (this.triggers[i][3] != -1) {
                            if (this.checkCondition(this.triggers[i][2]) && this.applyToGroup(this.triggers[i][3])) {
                                // A matching row ends the whole method even when its action column
                                // is -1, so later rows are not tried. When an action is given,
                                // attributes[28], [29] and [30] are also zeroed.
                                if (this.triggers[i][1] != -1) {
                                    this.player.attributes[1] = this.triggers[i][1];
                                    this.player.attributes[29] = 0;
                                    this.player.attributes[28] = 0;
                                    this.player.attributes[30] = 0;
                                    return;
                                }
                                return;
                            }
                        } else if (this.checkCondition(this.triggers[i][2])) {
                            if (this.triggers[i][1] != -1) {
                                this.player.attributes[1] = this.triggers[i][1];
                                this.player.attributes[29] = 0;
                                this.player.attributes[28] = 0;
                                this.player.attributes[30] = 0;
                                return;
                            }
                            return;
                        }
                    } else if (this.triggers[i][3] != -1 && this.applyToGroup(this.triggers[i][3])) {
                        if (this.triggers[i][1] != -1) {
                            this.player.attributes[1] = this.triggers[i][1];
                            this.player.attributes[29] = 0;
                            this.player.attributes[28] = 0;
                            this.player.attributes[30] = 0;
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    // Each range entry is a triple: attribute index, upper bound, lower bound
    private boolean satisfyRanges(int eventIndex) {
        int eventStateId = this.player.attributes[25];
        int[] eventEntry = this.eventTable[eventStateId][eventIndex];
        int rangeIndex = eventEntry[5];
        // With no table, no entry that names a range row ever passes.
        if (this.stateRanges == null) {
            return false;
        }
        int[] range = this.stateRanges[rangeIndex];
        // A failing triple returns false at once. Example: the row {3, 100, 50} passes when 50 <=
        // attributes[3] <= 100. An empty row skips the loop and returns false.
        for (int j = 0; j < range.length; j += 3) {
            if (this.player.attributes[range[j]] > range[j + 1] ||
                    this.player.attributes[range[j]] < range[j + 2]) {
                return false;
            }
            // True is returned only after the last triple has passed. For a row of length 6 that
            // happens at j = 3.
            if (j >= range.length - 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether `player` stands on an active unit of group `index` whose action is not 14. The
     * result is true when contact counts as a hit; some groups also change the unit.
     */
    private boolean applyToGroup(int index) {
        // A null group row counts as no contact. Units are scanned in order and the first hit
        // returns, so one call changes at most one unit's hit state.
        if (this.units[index] != null) {
            for (int u = 0; u < this.units[index].length; u++) {
                if (this.units[index][u].onScreen && this.units[index][u].attributes[1] != 14) {
                    // A group 37 unit hurts only while its action is 5 or 7. Contact with it
                    // returns true even during the cooldown, so a trigger on group 37 can still
                    // fire then.
                    if (index == 37) {
                        if (this.units[index][u].attributes[1] == 5 || this.units[index][u].attributes[1] == 7) {
                            if (this.player.isStandingOn(this.units[index][u])) {
                                // attributes[32] works as a cooldown. A hit takes 20 from
                                // attributes[3] and sets it to 25, and further contact does no
                                // harm while it stays above 0.
                                if (this.player.attributes[32] <= 0) {
                                    // World mode 7 keeps the cooldown and latch drop but takes no
                                    // health.
                                    if (this.player.game.gameState != 7) {
                                        this.player.attributes[3] -= 20;
                                    }
                                    this.player.attributes[32] = 25;
                                    this.player.latched = false;
                                }
                                return true;
                            }
                        }
                    } else if (this.player.isStandingOn(this.units[index][u])) {
                        // Contact with group 56 only moves a unit from action 0 into action 2 with
                        // its tick restarted. It never returns true, so a trigger on group 56
                        // never fires through this test.
                        if (index == 56) {
                            if (this.units[index][u].attributes[1] == 0) {
                                this.units[index][u].attributes[1] = 2;
                                this.units[index][u].attributes[30] = 0;
                            }
                        } else if (this.player.attributes[32] <= 0) {
                            this.player.attributes[3] -= 20;
                            this.player.attributes[32] = 25;
                            this.player.latched = false;
                            // The first group 11 hit while attributes[33] is 0 does more. It
                            // places attributes[8] at the unit's attributes[8] plus 15, zeroes the
                            // sprite's speeds and accelerations, and sets the unit's
                            // attributes[24] and [25] to 1 and 2. It also sets attributes[33] to
                            // 1, so later group 11 hits skip this part while it stays 1.
                            if (index == 11 && this.player.attributes[33] == 0) {
                                this.player.attributes[8] = this.units[index][u].attributes[8] + 15;
                                this.player.attributes[26] = 0;
                                this.player.attributes[27] = 0;
                                this.player.accelX = 0;
                                this.player.accelY = 0;
                                this.units[index][u].attributes[24] = 1;
                                this.units[index][u].attributes[25] = 2;
                                this.player.attributes[33] = 1;
                            } else if (index == 70) {
                                this.units[index][u].attributes[1] = 1;
                                this.units[index][u].attributes[30] = 0;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs per action group. Each branch first keeps or drops the latch (`latched`, with group in
     * `latchRow` and unit index in `latchIndex`), then tests side contacts.
     */
    public final void updateUnitsByState() {
        // attributes[1] holds the current action state
        switch (player.attributes[1]) {
            // For these actions a new latch forms only while attributes[27] is above 0. Latching
            // sets action 0 unless the action is 31 or in 7..12.
            case 0:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 31:
            case 34:
                if (!player.latched) {
                    for (int i = 0; i < groupIndices[2].length; i++) {
                        if (units[groupIndices[2][i]] != null) {
                            for (int u = 0; u < units[groupIndices[2][i]].length; u++) {
                                if (units[groupIndices[2][i]][u].onScreen) {
                                    if (player.attributes[27] > 0 &&
                                            player.collideWith(units[groupIndices[2][i]][u], 3)) {
                                        player.latched = true;
                                        player.latchIndex = u;
                                        player.latchRow = groupIndices[2][i];

                                        if (player.attributes[1] != 31 &&
                                                (player.attributes[1] > 12 || player.attributes[1] < 7)) {
                                            player.attributes[1] = 0;
                                        }
                                        // This break leaves only the unit loop. The scan over
                                        // groupIndices[2] goes on, so a contact in a later group
                                        // overwrites latchRow and latchIndex, and the last
                                        // matching group in table order wins.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (player.latched && !player.game.gameLevel.riding) {
                    // The latch drops when the unit is inactive, in action 18, or no longer
                    // touching side 3. While `gameLevel.riding` is set, it is kept.
                    if (!units[player.latchRow][player
                            .latchIndex].onScreen ||
                            units[player.latchRow][player
                                    .latchIndex].attributes[1] == 18 ||
                            !player.collideWith(
                                    units[player.latchRow][player.latchIndex], 3)) {
                        player.latched = false;
                        // After a drop, accelY becomes 5 and group 27 gets a second test with
                        // attributes[27] >= 0, so one of its units can take over the latch in the
                        // same call.
                        player.accelY = 5;

                        if (units[27] != null) {
                            for (int u = 0; u < units[27].length; u++) {
                                if (units[27][u].onScreen) {
                                    if (player.attributes[27] >= 0 &&
                                            player.collideWith(units[27][u], 3)) {
                                        player.latched = true;
                                        player.latchIndex = u;
                                        player.latchRow = 27;
                                        // On a takeover, accelY returns to 0 unless the action is
                                        // 31 or in 7..12.
                                        if (player.attributes[1] != 31 &&
                                                (player.attributes[1] > 12 || player.attributes[1] < 7)) {
                                            player.accelY = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // If nothing takes over, the action becomes 5 unless it is 31 or in 7..11.
                        // So action 12, which a new latch keeps, is changed to 5 here.
                        if (player.attributes[1] != 31 && !player.latched &&
                                (player.attributes[1] > 11 || player.attributes[1] < 7)) {
                            player.attributes[1] = 5;
                        }
                    }
                }

                // Side contact is tested in the facing direction given by attributes[2] against
                // every group in groupIndices[0]. The result of collideWith is not used here.
                for (int i = 0; i < groupIndices[0].length; i++) {
                    if (units[groupIndices[0][i]] != null) {
                        for (int u = 0; u < units[groupIndices[0][i]].length; u++) {
                            if (units[groupIndices[0][i]][u].onScreen) {
                                // Units of group 37 take part only while their action is 0, and
                                // all other groups take part regardless of action.
                                if (groupIndices[0][i] != 37 ||
                                        groupIndices[0][i] == 37 &&
                                                units[groupIndices[0][i]][u].attributes[1] == 0) {
                                    player.collideWith(units[groupIndices[0][i]][u], player.attributes[2]);
                                }
                            }
                        }
                    }
                }
                break;
            case 20:
            case 29:
            case 30:
                // For these actions any side-3 contact latches and always sets action 0. The drop
                // ignores `gameLevel.riding`.
                if (!player.latched) {
                    for (int i = 0; i < groupIndices[2].length; i++) {
                        if (units[groupIndices[2][i]] != null) {
                            for (int u = 0; u < units[groupIndices[2][i]].length; u++) {
                                if (units[groupIndices[2][i]][u].onScreen) {
                                    if (player.collideWith(units[groupIndices[2][i]][u], 3)) {
                                        player.latched = true;
                                        player.latchIndex = u;
                                        player.latchRow = groupIndices[2][i];
                                        player.attributes[1] = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (player.latched) {
                    // The drop test and group 27 takeover match the first action group. When
                    // nothing takes over, action 5 is set whatever the current action is.
                    if (!units[player.latchRow][player
                            .latchIndex].onScreen ||
                            units[player.latchRow][player
                                    .latchIndex].attributes[1] == 18 ||
                            !player.collideWith(
                                    units[player.latchRow][player.latchIndex], 3)) {
                        player.latched = false;
                        player.accelY = 5;

                        if (units[27] != null) {
                            for (int u = 0; u < units[27].length; u++) {
                                if (units[27][u].onScreen) {
                                    if (player.attributes[27] >= 0 &&
                                            player.collideWith(units[27][u], 3)) {
                                        player.latched = true;
                                        player.latchIndex = u;
                                        player.latchRow = 27;
                                        if (player.attributes[1] != 31 &&
                                                (player.attributes[1] > 12 || player.attributes[1] < 7)) {
                                            player.accelY = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (!player.latched) player.attributes[1] = 5;
                    }
                }

                // Groups 37, 38, 42 and 58 are skipped here, which leaves 27, 50 and 48.
                for (int i = 0; i < groupIndices[0].length; i++) {
                    if (units[groupIndices[0][i]] != null) {
                        if (groupIndices[0][i] != 37 && groupIndices[0][i] != 38 && groupIndices[0][i] != 58 &&
                                groupIndices[0][i] != 42) {
                            for (int u = 0; u < units[groupIndices[0][i]].length; u++) {
                                if (units[groupIndices[0][i]][u].onScreen) {
                                    if (player.collideWith(
                                            units[groupIndices[0][i]][u], player.attributes[2])) {
                                        // A touched unit whose attributes[0] is 40 and whose
                                        // action is 0 or 11 is put into action 11. The first such
                                        // unit ends the scan of its group.
                                        if (units[groupIndices[0][i]][u].attributes[0] == 40 &&
                                                (units[groupIndices[0][i]][u].attributes[1] == 0 ||
                                                        units[groupIndices[0][i]][u].attributes[1] == 11)) {
                                            units[groupIndices[0][i]][u].attributes[1] = 11;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 14:
            case 18:
            case 26:
            case 27:
            case 28:
            case 32:
            case 33:
                // These actions latch without changing the action. While gameLevel.riding is not
                // set, a drop sets action 5 and applies no accelY change and no group 27 takeover.
                if (!player.latched) {
                    for (int i = 0; i < groupIndices[2].length; i++) {
                        if (units[groupIndices[2][i]] != null) {
                            for (int u = 0; u < units[groupIndices[2][i]].length; u++) {
                                if (units[groupIndices[2][i]][u].onScreen) {
                                    if (player.collideWith(units[groupIndices[2][i]][u], 3)) {
                                        player.latched = true;
                                        player.latchIndex = u;
                                        player.latchRow = groupIndices[2][i];
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (player.latched && !player.game.gameLevel.riding) {
                    if (!units[player.latchRow][player
                            .latchIndex].onScreen ||
                            units[player.latchRow][player
                                    .latchIndex].attributes[1] == 18 ||
                            !player.collideWith(
                                    units[player.latchRow][player.latchIndex], 3)) {
                        player.latched = false;
                        player.attributes[1] = 5;
                    }
                }

                for (int i = 0; i < groupIndices[0].length; i++) {
                    if (units[groupIndices[0][i]] != null) {
                        for (int u = 0; u < units[groupIndices[0][i]].length; u++) {
                            if (units[groupIndices[0][i]][u].onScreen) {
                                if (groupIndices[0][i] != 37 ||
                                        groupIndices[0][i] == 37 &&
                                                units[groupIndices[0][i]][u].attributes[1] == 0) {
                                    player.collideWith(units[groupIndices[0][i]][u], player.attributes[2]);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
            case 21:
                // Actions 4 and 21 neither form nor drop a latch here; they only test side 2
                // against groupIndices[1].
                for (int i = 0; i < groupIndices[1].length; i++) {
                    if (units[groupIndices[1][i]] != null) {
                        for (int u = 0; u < units[groupIndices[1][i]].length; u++) {
                            if (units[groupIndices[1][i]][u].onScreen) {
                                if (player.collideWith(units[groupIndices[1][i]][u], 2)) {
                                    // Side-2 contact with group 27 records the unit but does not
                                    // set `latched`. Any other group ends the action with action 5
                                    // and a zeroed `attributes[27]`.
                                    if (groupIndices[1][i] == 27) {
                                        player.latchRow = 27;
                                        player.latchIndex = u;
                                    } else {
                                        player.attributes[1] = 5;
                                        player.attributes[27] = 0;
                                    }
                                    // This break leaves only the unit loop, so the remaining
                                    // groups of groupIndices[1] are still tested and can still set
                                    // action 5.
                                    break;
                                }
                            }
                        }
                    }
                }

                // This is the same side test as for actions 20, 29 and 30, except that groups 38,
                // 42 and 58 are included and group 37 counts only in action 0. The group filter is
                // checked before onScreen.
                for (int i = 0; i < groupIndices[0].length; i++) {
                    if (units[groupIndices[0][i]] != null) {
                        for (int u = 0; u < units[groupIndices[0][i]].length; u++) {
                            if (groupIndices[0][i] != 37 ||
                                    groupIndices[0][i] == 37 && units[groupIndices[0][i]][u].attributes[1] == 0) {
                                if (units[groupIndices[0][i]][u].onScreen) {
                                    if (player.collideWith(
                                            units[groupIndices[0][i]][u], player.attributes[2])) {
                                        if (units[groupIndices[0][i]][u].attributes[0] == 40 &&
                                                (units[groupIndices[0][i]][u].attributes[1] == 0 ||
                                                        units[groupIndices[0][i]][u].attributes[1] == 11)) {
                                            units[groupIndices[0][i]][u].attributes[1] = 11;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    public final void updateTransitions() {
        // Each case ends with the same check: when there is a wall contact on the facing side
        // while latched, the latch is cleared if the latched unit no longer touches side 3.
        switch (this.player.attributes[1]) {
            case 0:
            case 3:
            case 5:
            case 12:
            case 14:
            case 28:
            case 32:
            case 33:
            case 34:
                // resolveWallCollision(3) is called only for actions 5, 12 and 14, but only action
                // 5 changes: a contact there moves it to 6 with its tick restarted.
                if ((this.player.attributes[1] == 5 || this.player.attributes[1] == 12 ||
                        this.player.attributes[1] == 14) &&
                        this.player.resolveWallCollision(3)) {
                    if (this.player.attributes[1] == 5) {
                        this.player.attributes[1] = 6;
                        this.player.attributes[30] = 0;
                    }
                }
                if (this.player.resolveWallCollision(this.player.attributes[2]) && this.player.latched) {
                    if (!this.player.collideWith(this.units[this.player.latchRow][this.player.latchIndex], 3)) {
                        this.player.latched = false;
                        break;
                    }
                }
                break;
            case 4:
            case 21:
                // Side 2 contact ends actions 4 and 21 with action 5 and copies attributes[9] into
                // attributes[35]. This branch leaves attributes[30] as it is.
                if (this.player.resolveWallCollision(2)) {
                    this.player.attributes[1] = 5;
                    this.player.attributes[35] = this.player.attributes[9];
                }
                if (this.player.resolveWallCollision(this.player.attributes[2]) && this.player.latched) {
                    if (!this.player.collideWith(this.units[this.player.latchRow][this.player.latchIndex], 3)) {
                        this.player.latched = false;
                        break;
                    }
                }
                break;
            case 6:
            case 31:
                if (this.player.resolveWallCollision(this.player.attributes[2]) && this.player.latched) {
                    if (!this.player.collideWith(this.units[this.player.latchRow][this.player.latchIndex], 3)) {
                        this.player.latched = false;
                        break;
                    }
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
            case 26:
            case 27:
                // Side 2 contact copies attributes[9] into attributes[35] without changing the
                // action.
                if (this.player.resolveWallCollision(2)) {
                    this.player.attributes[35] = this.player.attributes[9];
                }
                // The side 3 result is not used in these actions.
                this.player.resolveWallCollision(3);
                if (this.player.resolveWallCollision(this.player.attributes[2]) && this.player.latched) {
                    if (!this.player.collideWith(this.units[this.player.latchRow][this.player.latchIndex], 3)) {
                        this.player.latched = false;
                        break;
                    }
                }
                break;
            case 20:
            case 30:
                // Actions 20 and 30 need side 3 contact to continue, and without it they become
                // action 5.
                if (!this.player.resolveWallCollision(3)) {
                    this.player.attributes[1] = 5;
                    this.player.attributes[30] = 0;
                }
                // A facing-side contact then overrides the step above with action 31 and the same
                // -12 and -6 values runEvents uses. With no side 3 contact and a facing wall, the
                // result is therefore 31.
                if (this.player.resolveWallCollision(this.player.attributes[2])) {
                    this.player.attributes[1] = 31;
                    this.player.attributes[26] = -12;
                    this.player.attributes[27] = -6;
                    this.player.attributes[30] = 0;
                    if (this.player.latched) {
                        if (!this.player.collideWith(this.units[this.player.latchRow][this.player.latchIndex], 3)) {
                            this.player.latched = false;
                            break;
                        }
                    }
                }
                break;
        }
    }
}
