package com.beldator.vampstealer_186de42a.platform.neoforge;

import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.hit;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.screen;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.target;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.vampire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CombatDebugLogTest {
    @BeforeAll
    static void load() throws IOException {
        TestHost.load("");
    }

    @Test
    void debugLogIsDrawnWholeOnlyWhileTheKeyHasItOn() {
        // The log starts off, so this hit draws nothing.
        hit(vampire(9), target(100, 100), 0, 10);
        assertEquals("", screen());

        // The first press turns the log on, and the log then shows the hit at tick 40.
        Minecraft.getInstance().keyPress(InputConstants.KEY_SPACE);
        hit(vampire(9), target(100, 100), 40, 10);
        String drawn = screen();
        // at font size 10 the pose is scaled by 10/9, so x and y are 8 / (10/9) = 7 and a line is 9 + 2 further
        assertTrue(drawn.startsWith("[7,7] === Vampire Combat Debug | Tick 40 ===\n[7,29] [Damage Sources]\n"));
        // 10 + 20 (Rage Burst: 20% of 100)
        assertTrue(drawn.contains("]   Total Damage: 30\n"));
        // the Blood Frenzy meter: 10 damage at 1 HP per 10
        assertTrue(drawn.contains("]   Blood Frenzy (5s): 1 HP (1 HP / 10dmg)\n"));
        // the last line of the text
        assertTrue(drawn.endsWith("]   Rage Burst: Active | before: Ready | after: Cooldown 20.00s\n"));

        // A second press turns the log off again, so a draw after it is empty.
        Minecraft.getInstance().keyPress(InputConstants.KEY_SPACE);
        assertEquals("", screen());
    }
}
