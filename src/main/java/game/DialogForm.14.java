package game;

import a.Adventurer2;
import c.Monster;
import c.Town;
import java.util.Vector;

public final class DialogForm extends BaseForm {
    public Vector[] itemLists2;
    public a.Item selectedItem;
    public int frame;

    public long startTime;
    public a.Character palette;
    public a.Accessory2 armor;
    public a.Accessory accessory;
    public String caption;

    public int tick;
    private Town player;
    public a.Adventurer2 character;
    public int actionIndex;
    public int category;
    public int cursor2;
    public int count;
    public int changedValue;
    public String[] textLines;
    public int buttonMode;
    public Monster entryList;
    public int subMode;
    public int mode2;
    public c.BattleUnit creature;
    { buttonMode = 0; }

    private void resolveTurn() {
        // Cleared so that only the field matching mode2 is set below. The null checks that follow
        // rely on this.
        this.selectedItem = null;
        this.palette = null;
        this.armor = null;
        this.accessory = null;
        DialogForm form2 = new DialogForm(66);
        form2.creature = creature;
        form2.character = this.character;
        if (this.mode2 == 4) selectedItem = (a.Item)itemLists2[mode2].elementAt(cursor2);
        else if (this.mode2 == 0) palette = (a.Character)itemLists2[mode2].elementAt(cursor2);
        else if (this.mode2 == 1 || this.mode2 == 2) armor = (a.Accessory2)itemLists2[mode2].elementAt(cursor2);
        else if (this.mode2 == 3) accessory = (a.Accessory)itemLists2[mode2].elementAt(cursor2);
        // Snapshot the equipment slots so a change can be detected below
        int[] oldV = new int[4];
        for (int i = 0; i < oldV.length; i++) oldV[i] = this.character.equipment[i];
        // Read before any equip call, so scoring uses the maximum HP as it was before the change.
        int oldHpMax = this.character.getStats().hpMax;
        int n = 0;
        DialogForm forceForm = null;
        if (selectedItem != null) {
            form2.selectedItem = selectedItem;
            n = player.scoreItem(this.character.getStats().aptitudes[selectedItem.typeIndex], selectedItem.value);
            int[] g = player.toReaction(n);
            forceForm = player.createReactionForm(character, g[0], g[1]);
            if (selectedItem.kind == 9) this.character.itemFlags[selectedItem.flagIndex] = true;
        }
        // Starts from the item score so that form2.count still carries it when no equipment was
        // chosen.
        int n2 = n;
        if (palette != null) {
            form2.palette = palette;
            // A slot value of -1 means the slot is empty, and it scores as power 0.
            int v = (this.character.equipment[0] == -1) ? 0 : BattleData.weapons[this.character.equipment[0]].power;
            n2 = player.scoreEquipment(v, palette.power, oldHpMax, palette.rank);
            int[] g2 = player.toReaction(n2);
            forceForm = player.createReactionForm(character, g2[0], g2[1]);
            Adventurer2.equipWeapon(this.creature, this.character, palette.id);
        }
        if (armor != null) {
            form2.armor = armor;
            // Armour with slotType 2 goes into equipment slot 1. Any other armour goes into slot
            // 2.
            int n5 = (armor.slotType == 2) ? 1 : 2;
            int v2 = (this.character.equipment[n5] == -1) ? 0 : BattleData.armors[this.character.equipment[n5]].power;
            n2 = player.scoreEquipment(v2, armor.power, oldHpMax, armor.rank);
            int[] g3 = player.toReaction(n2);
            forceForm = player.createReactionForm(character, g3[0], g3[1]);
            Adventurer2.equip(this.character, n5, armor.id);
        }
        if (accessory != null) {
            form2.accessory = accessory;
            int v3 = (this.character.equipment[3] == -1) ? 0 : BattleData.accessories[this.character.equipment[3]].power;
            n2 = player.scoreEquipment(v3, accessory.power, oldHpMax, accessory.rank);
            int[] g4 = player.toReaction(n2);
            forceForm = player.createReactionForm(character, g4[0], g4[1]);
            Adventurer2.equip(this.character, 3, accessory.id);
        }
        form2.count = n2;
        form2.caption = player.getReactionText(n2);
        this.pushForm(form2);
        // Find the first equipment slot whose content changed
        int eq = 0;
        int mk = 0;
        boolean hp1Changed = false;
        // Only the first changed slot is reported. Changes in later slots get no notice form.
        for (int j = 0; j < oldV.length; j++) {
            if (oldV[j] != this.character.equipment[j]) {
                eq = j;
                mk = this.character.equipment[j];
                hp1Changed = true;
                break;
            }
        }
        if (hp1Changed) {
            DialogForm eq2 = new DialogForm(68);
            eq2.character = this.character;
            eq2.subMode = eq;
            eq2.changedValue = mk;
            // Copies the slots after equipping, so applyEquipmentChange receives the before and
            // after arrays.
            int[] oldV2 = new int[4];
            for (int j2 = 0; j2 < oldV2.length; j2++) oldV2[j2] = this.character.equipment[j2];
            Adventurer2.applyEquipmentChange(this.character, oldV, oldV2);
            this.pushForm(eq2);
        } else if (this.mode2 == 4 && this.selectedItem.kind < 6) {
            DialogForm eq3 = new DialogForm(69);
            eq3.selectedItem = selectedItem;
            Adventurer2.useItem(this.character, this.selectedItem);
            this.pushForm(eq3);
        }
        // Pushed last, after the result and change forms. At most one selection branch runs, so at
        // most one reaction form exists.
        if (forceForm != null) {
            forceForm.character = this.character;
            this.pushForm(forceForm);
        }
        // Keeps the battle unit's weaponId in step with the weapon slot. The loop stops at the
        // first unit whose adventurer id matches.
        for (int k = 0; k < BattleData.units.size(); ++k) {
            c.BattleUnit s = (c.BattleUnit)BattleData.units.elementAt(k);
            Adventurer2 n3 = s.getAdventurer();
            if (n3.id != this.character.id) continue;
            s.weaponId = n3.equipment[0];
            break;
        }
    }
}
