/*
 * For each map name, builds a GameServer on port 0 and expects one model more than the map's
 * machine count, exactly that many of them Machines; the unknown NoSuchMap expects TutorialMap's
 * 6.
 */
package net.talbenix.blockcraft.system.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.system.Main;

class MapObjectsTest {

	@Test
	void everyMapBuildsItsWorldWithAllTheObjectsItLoadsFromRes() {
		// an unknown name falls back to TutorialMap
		Map<String, Integer> objects = Map.of("TutorialMap", 6, "TestMap1", 1, "RoboConMap0", 1,
				"RoboConMap1", 7, "MiniRoboConMap", 5, "RoboConMapA1", 0, "NoSuchMap", 6);
		objects.forEach((name, count) -> {
			// GameServer reads the static map name when it is constructed, so it is set before
			// each one is built.
			Main.mapName = name;
			List<Model> models = new GameServer(0).getModelHost().getAllChildren();
			assertEquals(1 + count, models.size(), name);
			assertEquals((long) count, models.stream().filter(m -> m instanceof Machine).count(), name);
		});
	}
}
