/*
 * Validates a machine by marking each block's unit cells in a 72-cube boolean grid. check() first
 * places the whole machine, failing on a cell out of range or already taken. It also requires all
 * marked cells to form one face-connected body. It then rechecks connectivity for the first child
 * part alone and for each connection block together with its child part. On failure, message holds
 * the reason, read through getMessage.
 */
package net.talbenix.blockcraft.system;

import java.util.Iterator;

import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.game.Parts;
import net.talbenix.blockcraft.game.parts.Block;
import net.talbenix.blockcraft.game.parts.ConnectionBlock;
import net.talbenix.blockcraft.game.parts.FunctionalBlock;
import net.talbenix.blockcraft.model.Bound;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.ModelGroup;

public class MachineChecker {
	
	/**
	 * Grid edge; x and z are shifted by half of it so they span -36 to 35, while y is used as is
	 * and must lie in 0 to 71.
	 */
	private final static int MAX_SIZE = 72;
	
	private final Machine machine;
	
	private  String message;
	
	private boolean[][][] map;
	
	public MachineChecker(Machine target) {
		message = "";
		machine = target;
	}
	
	public boolean check() {
		message = "";
		map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
		// Coordinates and bounds must be current before getBound is read below.
		machine.confirmCoordinate();
		machine.setBound();
		
		//範囲外のブロックがないかチェック
		if(!checkAndSet(machine))
			return false;
		
		//ブロックが浮いていないかチェック
		if(!checkFloating())
			return false;
		//各パートに対し判定
		if(!checkParts(null, (Parts) machine.getAllChildren().get(0)))
			return false;
		for(FunctionalBlock fb : machine.getFunctionalBlocks()) {
			if(fb instanceof ConnectionBlock) {
				ConnectionBlock cb = (ConnectionBlock) fb;
				if(!checkParts(cb, (Parts) cb.getChild()))
					return false;
			}
		}
		return true;
	}
	
	private boolean checkParts(ConnectionBlock connection, Parts parts) {
		// A fresh grid keeps cells from the whole-machine pass or another part from counting. The
		// range and overlap results of checkAndSet are not used here; only connectivity is
		// returned.
		map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
		//接続ブロックの評価
		if(connection != null)
			checkAndSet(connection.shape);
		//各ブロックの評価
		for(Block b : parts.getAllBlocks())
			checkAndSet(b.shape);
		//ブロックが浮いていないかチェック
		return checkFloating();
	}
	
	/**
	 * ブロックが浮いていないかどうかを判定するのに加えて、削除もします。つまり、ブロックが浮いていない場合は返値を使う前のmapはfalseのみでした。
	 */
	private boolean checkFloating() {
		// The first set cell starts a flood fill that clears its whole body; any cell still set
		// afterwards lies in a second body. An empty grid passes.
		boolean isSingle = true;
		for(int x=0; x<MAX_SIZE; ++x) {
			for(int y=0; y<MAX_SIZE; ++y) {
				for(int z=0; z<MAX_SIZE; ++z) {
					if(map[x][y][z]) {
						if(isSingle) {
							isSingle = false;
							deleteRec(x, y, z);
						}
						else {
							message = "floating block";
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	
	private void deleteRec(int x, int y, int z) {
		// Out-of-range or empty cells end the recursion; only the six face neighbours are
		// followed, so blocks touching at an edge or corner are not connected.
		if(x < 0 || x >= MAX_SIZE || y < 0 || y >= MAX_SIZE || z < 0 || z >= MAX_SIZE || !map[x][y][z])
			return;
		map[x][y][z] = false;
		deleteRec(x-1, y, z);
		deleteRec(x+1, y, z);
		deleteRec(x, y-1, z);
		deleteRec(x, y+1, z);
		deleteRec(x, y, z-1);
		deleteRec(x, y, z+1);
	}
	
	private boolean checkAndSet(Model model) {
		if(model instanceof ModelGroup){
			Iterator<Model> iterator = ((ModelGroup) model).getAllChildren().iterator();
			while(iterator.hasNext())
				if(!checkAndSet(iterator.next()))
					return false;
			return true;
		}
		else {
			Bound b = model.getBound();
			// The cast truncates the minimum and the maximum is exclusive; a bound from 0 to 2 on
			// x covers cells 0 and 1.
			for(int x = (int) b.getMinX(); x < b.getMaxX(); ++x)
				for(int y = (int) b.getMinY(); y < b.getMaxY(); ++y)
					for(int z = (int) b.getMinZ(); z < b.getMaxZ(); ++z)
						if(!checkAndSet(x, y, z))
							return false;
			return true;
		}
	}
	
	private boolean checkAndSet(int x, int y, int z) {
		// For example, x = -36 maps to 0, while x = 36 maps to 72 and is out of range.
		x += MAX_SIZE/2;
		z += MAX_SIZE/2;
		if(x<0 || x>=MAX_SIZE || y<0 || y>= MAX_SIZE || z<0 || z>=MAX_SIZE) {
			message = "out of range";
			return false;
		}
		else if(map[x][y][z]) {
			message = "block interfere";
			return false;
		}
		map[x][y][z] = true;
		return true;
	}
	
	public String getMessage() {
		return message;
	}
}
