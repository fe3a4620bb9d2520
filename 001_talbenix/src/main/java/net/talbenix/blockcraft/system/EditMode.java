/*
 * Implements the interactive machine editor as a GameMode. Each frame, onFrame aims the camera,
 * derives movement axes from the view direction, then runs mouseOperation and keyOperation before
 * redrawing the block picker. In block mode a preview targetBlock is positioned by the blockPlace
 * offset and added to the selected Parts. In parts mode the selected Parts' contents are lifted
 * into targetParts, moved or rotated, and merged back on exit. Every edit is serialized by
 * makeString into histString; undo, redo and mode changes rebuild the whole machine by recompiling
 * a snapshot in loadMachine, which also rebuilds partsList and identSet.
 */
package net.talbenix.blockcraft.system;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.compiler.CompileException;
import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.game.Parts;
import net.talbenix.blockcraft.game.parts.Block;
import net.talbenix.blockcraft.game.parts.ConnectionBlock;
import net.talbenix.blockcraft.game.parts.FunctionalBlock;
import net.talbenix.blockcraft.game.parts.LightSensorBlock;
import net.talbenix.blockcraft.game.parts.MotorBlock;
import net.talbenix.blockcraft.game.parts.NormalBlock;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.ModelGroup;
import net.talbenix.blockcraft.model.RayCast;
import net.talbenix.blockcraft.model.Shape;
import net.talbenix.blockcraft.model.model.BoxShape;
import net.talbenix.blockcraft.phisics.Connection;
import net.talbenix.blockcraft.ui.AlignCornerLayout;
import net.talbenix.blockcraft.ui.Label;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.FrameLayout;
import net.talbenix.ui.layout.GravityBottomLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;
import net.talbenix.ui.layout.NinePlaceLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

/**
 * Handlers share state through fields such as blockPlace, parts, partsList and histIndex, and each
 * handler that moves something leaves blockPlace applied to the preview block or to targetParts
 * when it returns.
 */
public class EditMode extends GameMode {
	/**
	 * Resting offset for blockPlace. It is the start value, where the preview returns after a
	 * click places it or a right-click hits it, and where copied parts are put.
	 */
	private static final Vector PARTS_BASE_POSITION =
			MutVector.getNew()
				.set(0, 0, -15);
	/**
	 * Pivot for a new block's quarter turns in newBlock. A face click also subtracts it from the
	 * target cell, so the block's local point (1,1,1) lands on that cell instead of its origin.
	 */
	private static final Vector BLOCK_CENTER =
			MutVector.getNew()
				.set(1, 1, 1);

	private static final int UI_FONT_SIZE = 30;

	/**
	 * Rows are categories chosen by blockTypeX, and columns are sizes chosen by blockTypeY[row].
	 * newBlock picks motors and sensors by row position (the last two rows), so their 0 entries
	 * are never used as a type. Each row's length must still match BLOCK_NAMES, because
	 * initBlockUIArea reads BLOCK_NAMES with these lengths.
	 */
	private static final int[][] BLOCK_IDS = {
			{ NormalBlock.S_ONE, NormalBlock.S_TWO, NormalBlock.S_THREE, NormalBlock.S_FOUR, NormalBlock.S_SIX, NormalBlock.S_EIGHT, },
			{ NormalBlock.W_ONE, NormalBlock.W_TWO, NormalBlock.W_THREE, NormalBlock.W_FOUR, NormalBlock.W_SIX, NormalBlock.W_EIGHT, },
			{ 0, },
			{ 0, },
	};

	private static final String[][] BLOCK_NAMES = {
			{"1x1", "1x2", "1x3", "1x4", "1x6", "1x8", },
			{"2x1", "2x2", "2x3", "2x4", "2x6", "2x8", },
			{"MOTOR", },
			{"LIGHT SENSOR", },
	};

	/**
	 * Eye position, moved by W, A, S, D, space and left shift in keyOperation.
	 */
	private final MutVector camera = MutVector.getNew()
			.set(0, 10, -15);
	/**
	 * View direction, turned by onMouseMove and also used as the picking ray direction in
	 * mouseOperation.
	 */
	private final MutVector cameraAxis = MutVector.getNew()
			.set(0, 0, 1);
	/**
	 * Scratch pitch axis, rebuilt in onMouseMove before each use; its start value is never read.
	 */
	private final MutVector cameraAxis_axis = MutVector.getNew()
			.set(0, 0, 0);
	/**
	 * Camera-relative horizontal unit axes, recomputed from cameraAxis at the start of every
	 * onFrame.
	 */
	private final MutVector moveAxisFront = MutVector.getNew()
			.set(0, 0, 1);
	private final MutVector moveAxisSide = MutVector.getNew()
			.set(1, 0, 0);

	/**
	 * The same axes snapped to world X or Z, so block and parts moves step by whole units along
	 * the grid.
	 */
	private final MutVector partsMoveAxisFront = MutVector.getNew()
			.set(0, 0, 1);
	private final MutVector partsMoveAxisSide = MutVector.getNew()
			.set(1, 0, 0);
	/**
	 * Set on PRESS by onMouseAction and cleared at the end of mouseOperation, so a press is acted
	 * on in one frame. Index 0 places, 1 removes, 2 selects parts.
	 */
	private final boolean[] mouseState = new boolean[5];
	/**
	 * Scroll accumulated between frames, consumed and zeroed by mouseOperation.
	 */
	private int wheelNum = 0;
	private boolean partsMode = false;
	/**
	 * Receives the selected parts' contents in parts mode. It is added to mainModel once and stays
	 * there, and it is empty while in block mode.
	 */
	private final Parts targetParts = new Parts();
	/**
	 * Preview block, shown with selection state 1 and moved by blockPlace; newBlock replaces it.
	 */
	private Block targetBlock = null;
	/**
	 * Parts that receives placed blocks; it is null only inside loadMachine until selectParts
	 * runs.
	 */
	private Parts parts = null;
	private Machine machine = null;

	/**
	 * rotateX and rotateY count quarter turns and are kept in 0..3 by keyOperationBlock.
	 */
	private int blockTypeX = 0, rotateX = 0, rotateY;
	/**
	 * Remembers the chosen column for each row, so switching rows keeps each row's choice; its
	 * length matches the four rows of BLOCK_IDS.
	 */
	private int[] blockTypeY = new int[4];
	/**
	 * Offset currently applied to targetBlock in block mode, or the anchor of targetParts in parts
	 * mode. Every change first undoes it with a -1 move, edits it, then reapplies it.
	 */
	private final MutVector blockPlace = MutVector.getNew()
			.set(PARTS_BASE_POSITION);
	/**
	 * Connection ident of the selected parts, kept across loadMachine so the same parts is
	 * reselected after a reload; null means the root.
	 */
	private String selectedPartsName = null;

	/**
	 * Index of the current snapshot in histString; it is -1 until the first addHist in
	 * initEditMode.
	 */
	private int histIndex = -1;
	private final List<String> histString = new ArrayList<>();

	/**
	 * Index into partsList, used for Q cycling and middle-click selection.
	 */
	private int partsNum = 0;
	/**
	 * After loadMachine, entry 0 is the root parts with a null key. Every other entry pairs a
	 * connection block with the child parts it carries, and printParts uses these pairs to find
	 * what to write after each connection block.
	 */
	private final List<Pair<ConnectionBlock, Parts>> partsList = new ArrayList<>();

	/**
	 * Idents of functional blocks in the machine. loadMachine rebuilds it and getIdent consults it
	 * to find unused names.
	 */
	private final Set<String> identSet = new HashSet<>();

	private final NinePlaceLayout rootLayout = new NinePlaceLayout(uiDisplay);
	private final Label nameLabel = new Label(uiDisplay, UI_FONT_SIZE);
	private final Label selectedPartsLabel = new Label(uiDisplay, UI_FONT_SIZE);
	private final Label blockNumLabel = new Label(uiDisplay, UI_FONT_SIZE);
	private final Label partsNumLabel = new Label(uiDisplay, UI_FONT_SIZE);
	private final Label weightLabel = new Label(uiDisplay, UI_FONT_SIZE);
	/**
	 * Marker placed at the rounded ray hit each frame.
	 */
	private final Shape targetPoint = new BoxShape(0.2f, 0.2f, 0.2f, 0, 0);

	private final Layout blockUIArea = new FrameLayout(uiDisplay);
	/**
	 * Picker labels, one array per BLOCK_IDS row, filled by initBlockUIArea.
	 */
	private final Component[][] blockComponents = new Component[BLOCK_IDS.length][0];

	/**
	 * initEditMode runs last: it loads the machine, records the first history entry and creates
	 * the first preview block, and every later frame relies on all three.
	 */
	public EditMode(Game game){
		super(game);

		initKeys();

		initUI();

		initEditMode();
	}

	/**
	 * Passes these keys to keyInit from GameMode. W, A, S, D, E, space, shift and control are read
	 * with getKeyState but are not in this list.
	 */
	private void initKeys(){
		keyInit(new OperationEvent.KeyCode[]{
				OperationEvent.KeyCode.KEY_UP, OperationEvent.KeyCode.KEY_LEFT,
				OperationEvent.KeyCode.KEY_DOWN, OperationEvent.KeyCode.KEY_RIGHT,
				OperationEvent.KeyCode.KEY_PERIOD, OperationEvent.KeyCode.KEY_COMMA,
				OperationEvent.KeyCode.KEY_ENTER, OperationEvent.KeyCode.KEY_Q,
				OperationEvent.KeyCode.KEY_Z, OperationEvent.KeyCode.KEY_Y,
				OperationEvent.KeyCode.KEY_F, OperationEvent.KeyCode.KEY_F1,
				OperationEvent.KeyCode.KEY_TAB, OperationEvent.KeyCode.KEY_C,
		});
	}

	private void initUI(){
		// Two crossing 20 by 1.5 boxes form a cross mark in the UI scene.
		uiModel.addModels(new BoxShape(20, 1.5f, 1.5f, 0, 0));
		uiModel.addModels(new BoxShape(1.5f, 20, 1.5f, 0, 0));
		uiModel.addModels(uiDisplay.getModel());
		uiDisplay.setLayout(rootLayout);

		// The hovered block's ident sits in the center, the selected parts name at bottom right,
		// the counts at top left and the block picker along the bottom.
		AlignCornerLayout alignLayout = new AlignCornerLayout(uiDisplay);
		rootLayout.add(alignLayout, NinePlaceLayout.Place.CENTER);
		alignLayout.add(nameLabel);
		nameLabel.setPadding(10);

		rootLayout.add(selectedPartsLabel, NinePlaceLayout.Place.BOTTOM_RIGHT);

		VerticalLinearLayout statsLayout = new VerticalLinearLayout(uiDisplay, 10);
		statsLayout.add(blockNumLabel);
		statsLayout.add(partsNumLabel);
		statsLayout.add(weightLabel);
		rootLayout.add(statsLayout, NinePlaceLayout.Place.TOP_LEFT);

		initBlockUIArea();

		rootLayout.add(blockUIArea, NinePlaceLayout.Place.BOTTOM);
	}

	private void initBlockUIArea(){
		// Each row gets one size-40 label per BLOCK_IDS entry, captioned from BLOCK_NAMES;
		// showBlockArea resizes them later.
		for(int i = 0; i < blockComponents.length; i++){
			blockComponents[i] = new Component[BLOCK_IDS[i].length];
			for(int j = 0; j < blockComponents[i].length; j++){
				Label label = new Label(uiDisplay, 40);
				label.setText(BLOCK_NAMES[i][j]);
				blockComponents[i][j] = label;
			}
		}
	}

	/**
	 * Rebuilt from scratch every frame. It shows nothing in parts mode; with E held, one column
	 * per category starting at the current one; otherwise only the current item's label.
	 */
	private void showBlockArea(){
		blockUIArea.clear();
		if(!partsMode){
			if(getKeyState(OperationEvent.KeyCode.KEY_E)){
				Layout rowLayout = new HorizontalLinearLayout(uiDisplay, 10);
				for(int i = 0; i < blockComponents.length; i++){
					Layout columnLayout = new GravityBottomLayout(uiDisplay);
					Layout itemsLayout = new VerticalLinearLayout(uiDisplay, 10);
					rowLayout.add(columnLayout);
					columnLayout.add(itemsLayout);
					// Columns wrap: with blockTypeX at 2, the four columns show rows 2, 3, 0 and
					// 1.
					int typeIndex = (blockTypeX + i) % blockComponents.length;
					if(i == 0){
						for(int k = 0; k < blockComponents[typeIndex].length; k++){
							// Lists the whole current row and ends with the selected item, which
							// lands at the bottom. For six items with selection 2, k = 0..5 gives
							// 1, 0, 5, 4, 3, 2.
							int index = (blockTypeY[typeIndex] + blockComponents[typeIndex].length - k - 1) % blockComponents[typeIndex].length;
							// The selected item is enlarged and the others reset, because the same
							// Label objects are reused across frames and columns.
							if(index == blockTypeY[typeIndex]){
								((Label)blockComponents[typeIndex][index]).setFontSize(40);
							}else{
								((Label)blockComponents[typeIndex][index]).setFontSize(UI_FONT_SIZE);
							}
							Layout cellLayout = new CenterLayout(uiDisplay);
							cellLayout.add(blockComponents[typeIndex][index]);
							itemsLayout.add(cellLayout);
						}
					}else{
						((Label)blockComponents[typeIndex][blockTypeY[typeIndex]]).setFontSize(UI_FONT_SIZE);
						Layout cellLayout = new CenterLayout(uiDisplay);
						cellLayout.add(blockComponents[typeIndex][blockTypeY[typeIndex]]);
						itemsLayout.add(cellLayout);
					}
				}
				blockUIArea.add(rowLayout);
			}else{
				blockUIArea.add(blockComponents[blockTypeX][blockTypeY[blockTypeX]]);
			}
		}
	}

	/**
	 * The four fixed blocks and the 72 by 72 floor box are added to mainModel but not to the
	 * machine tree, so makeString never writes them.
	 */
	private void initEditMode(){
		mainModel = new ModelHost();
		NormalBlock[] blocks = new NormalBlock[4];
		blocks[0] = new NormalBlock(NormalBlock.S_FOUR, 0);
		blocks[0].shape.rotateP(Vector.ZERO, Vector.Y_AXIS, Math.PI / 2);
		blocks[0].shape.moveP(MutVector.getNew().set(-1, -2, 5));
		blocks[1] = new NormalBlock(NormalBlock.S_ONE, 0);
		blocks[1].shape.moveP(MutVector.getNew().set(1, -2, 1));
		blocks[2] = new NormalBlock(NormalBlock.S_ONE, 0);
		blocks[2].shape.moveP(MutVector.getNew().set(-3, -2, 1));
		blocks[3] = new NormalBlock(NormalBlock.S_ONE, 0);
		blocks[3].shape.moveP(MutVector.getNew().set(-1, -2, -5));
		mainModel.addModels(blocks[0].shape, blocks[1].shape, blocks[2].shape, blocks[3].shape);
		Shape shape = new BoxShape(72.0f, 1.0f, 72.0f, 2, 1);
		shape.moveP(Vector.Y_AXIS, -0.51);
		mainModel.addModels(shape);

		// targetParts stays in the scene for the whole session.
		mainModel.addModels(targetParts);

		String s;
		try{
			// A missing file starts an empty machine; loadMachine also falls back to an empty
			// Machine when the text fails to compile.
			s = Game.loadFile(Main.fileName + ".bcm");
		}catch(FileNotFoundException e){
			s = "";
		}

		loadMachine(s);
		// The loaded state becomes history entry 0, so undo never goes past it.
		addHist();

		newBlock();
	}

	/**
	 * Walks depth first: each connection block's child parts gets a partsList entry, and each
	 * visited parts is marked with state 2.
	 */
	private void initAddParts(Parts parts){
		parts.selected(2);
		parts.forEachBlock(block -> {
			if(block instanceof ConnectionBlock){
				partsList.add(new Pair<>((ConnectionBlock)block, (Parts)((ConnectionBlock)block).getChild()));
				initAddParts((Parts)((ConnectionBlock)block).getChild());
			}
		});
	}

	private void loadMachine(String s){
		// Reloading discards the old machine and all bookkeeping derived from it.
		if(machine != null){
			mainModel.removeModel(machine);
			partsList.clear();
			identSet.clear();
		}
		try{
			machine = MachineCompiler.compile(s);
		}catch(CompileException e){
			machine = new Machine();
		}

		// With no children a fresh root parts is made; otherwise the first child is taken as the
		// root.
		if(machine.getAllChildren().size() == 0){
			Parts parts = new Parts();
			partsList.add(new Pair<>(null, parts));
			machine.addParts(parts);
		}else{
			partsList.add(new Pair<>(null, (Parts)machine.getAllChildren().get(0)));

			initAddParts(partsList.get(0).value);

			// Null entries from getFunctionalBlocks are skipped.
			machine.getFunctionalBlocks().stream()
					.filter(b -> b != null)
					.forEach(b -> identSet.add(b.getIdent()));
		}

		// Cleared first so that selectParts does not reset the selection state on a parts of the
		// discarded machine.
		parts = null;
		if(selectedPartsName != null){
			for(Pair<ConnectionBlock, Parts> p : partsList){
				if(p.key != null && p.key.getIdent().equals(selectedPartsName)){
					selectParts(p.value);
					break;
				}
			}
		}
		// Falls back to the root when no connection block carries the remembered name, as after
		// undoing that block's placement.
		if(parts == null) selectParts(partsList.get(0).value);
		mainModel.addModels(machine);

		updateInfoText();
	}

	private void addHist(){
		// Drops any redo entries past histIndex before appending. With five entries and histIndex
		// 2, entries 4 and 3 are removed and the new snapshot becomes entry 3.
		if(histString.size() > histIndex + 1) for(int i = histString.size() - 1; i > histIndex; i--){
			histString.remove(i);
		}
		histString.add(makeString());
		histIndex++;
	}

	private void selectParts(Parts parts){
		// The previous selection returns to state 2, and the new one gets state 0.
		if(this.parts != null) this.parts.selected(2);
		this.parts = parts;
		this.parts.selected(0);
		selectedPartsName = this.parts.getConnectionIdent();
		if(selectedPartsName != null) selectedPartsLabel.setText(selectedPartsName);
		else selectedPartsLabel.setText("ROOT");
	}

	/**
	 * Turns are applied at the origin around BLOCK_CENTER, Y before X, and only then is the block
	 * moved by blockPlace. This lets later handlers undo the move with a -1 offset without
	 * touching the rotation.
	 */
	private void newBlock(){
		if(targetBlock != null) mainModel.removeModel(targetBlock.shape);
		// The last row builds a sensor and the row before it a motor, ignoring their BLOCK_IDS
		// entries.
		if(blockTypeX == BLOCK_IDS.length - 1){
			targetBlock = new LightSensorBlock(machine, null);
		}else if(blockTypeX == BLOCK_IDS.length - 2){
			targetBlock = new MotorBlock(machine, null, null, null);
		}else{
			targetBlock = new NormalBlock(BLOCK_IDS[blockTypeX][blockTypeY[blockTypeX]]);
		}
		targetBlock.shape.rotateP(BLOCK_CENTER, Vector.Y_AXIS, Math.PI / 2 * rotateY);
		targetBlock.shape.rotateP(BLOCK_CENTER, Vector.X_AXIS, Math.PI / 2 * rotateX);
		targetBlock.shape.moveP(blockPlace);
		targetBlock.selected(1);
		mainModel.addModels(targetBlock.shape);
	}

	/**
	 * Tries suffixes from 0 upward and returns the first name missing from identSet, without
	 * adding it. With MOTOR_0 and MOTOR_1 taken, MOTOR_ gives MOTOR_2.
	 */
	private String getIdent(String s){
		String ret;
		for(int i = 0; ; i++){
			ret = s + i;
			if(!identSet.contains(ret)) break;
		}
		return ret;
	}

	/**
	 * Only motors and light sensors get a generated name, which is recorded in identSet so the
	 * next one differs.
	 */
	private void setIdent(FunctionalBlock b){
		String ident = null;
		if(b instanceof MotorBlock){
			ident = getIdent("MOTOR_");
		}else if(b instanceof LightSensorBlock){
			ident = getIdent("SENSOR_");
		}

		if(ident != null){
			identSet.add(ident);
			b.setIdent(ident);
		}
	}

	private void placeBlock(){
		mainModel.removeModel(targetBlock.shape);
		((Parts)parts.getParent()).removeParts(parts);
		// The block is added while the parts is detached from its parent, then the parts is
		// reattached; removeBlock follows the same pattern.
		parts.addBlocks(targetBlock);
		((Parts)parts.getParent()).addParts(parts);
		if(targetBlock instanceof FunctionalBlock) setIdent((FunctionalBlock)targetBlock);
		if(targetBlock instanceof ConnectionBlock){
			Parts newParts = new Parts();
			newParts.setConnection((Connection)targetBlock);
			parts.addParts(newParts);
			selectParts(newParts);

			// partsNum is set to the index the new entry is about to take. The pair uses parts,
			// which selectParts has just made newParts.
			partsNum = partsList.size();
			partsList.add(new Pair<>((ConnectionBlock)targetBlock, parts));
			// The connection block stays in its parent parts, so it gets the same state as other
			// parts that are not current.
			targetBlock.selected(2);
		}else{
			targetBlock.selected(0);
		}
		// Cleared so that newBlock builds a fresh preview without removing the just-placed block's
		// shape from the scene.
		targetBlock = null;
		newBlock();
		updateInfoText();
		addHist();
	}

	/**
	 * For a connection block, the child parts is unlinked first. If it was selected, the root
	 * becomes selected and a new preview is built.
	 */
	private void removeBlock(Block b){
		if(b instanceof ConnectionBlock){
			for(int i = 0; i < partsList.size(); i++){
				if(partsList.get(i).key == b){
					Parts p = partsList.remove(i).value;
					if(this.parts == p){
						selectParts(partsList.get(0).value);
						newBlock();
					}
					((Parts)p.getParent()).removeParts(p);
					break;
				}
			}
		}
		// The block then leaves whichever parts holds its shape.
		Parts p = (Parts)b.shape.getParent();
		((Parts)p.getParent()).removeParts(p);
		p.removeBlocks(b);
		((Parts)p.getParent()).addParts(p);
		updateInfoText();
		addHist();
	}

	/**
	 * Applies the move to each leaf model, recursing through groups, instead of to the group
	 * itself; rotateModel works the same way.
	 */
	private static void moveModel(Model m, Vector axis, double n){
		if(m instanceof ModelGroup){
			((ModelGroup)m).getAllChildren().stream()
					.forEach(model -> moveModel(model, axis, n));
		}else{
			m.moveP(axis, n);
		}
	}

	private static void rotateModel(Model m, Vector c, Vector axis, double n){
		if(m instanceof ModelGroup){
			((ModelGroup)m).getAllChildren().stream()
					.forEach(model -> rotateModel(model, c, axis, n));
		}else{
			m.rotateP(c, axis, n);
		}
	}

	/**
	 * Moves every child parts and block of from into to, then empties from. Used both to lift
	 * contents into targetParts and to put them back.
	 */
	private static void replaceAllChildren(Parts to, Parts from){
		from.getAllChildren().stream()
				.filter(m -> m instanceof Parts)
				.forEach(m -> to.addParts((Parts)m));
		from.getAllBlocks().stream()
				.forEach(b -> to.addBlocks(b));
		from.clear();
	}

	/**
	 * Applies the state to p and to every nested parts.
	 */
	private static void setSelected(Parts p, int state){
		p.selected(state);
		p.getAllChildren().stream()
				.filter(m -> m instanceof Parts)
				.forEach(m -> setSelected((Parts)m, state));
	}

	/**
	 * Prepares lifted contents for merging. A functional block whose ident is already in identSet
	 * is renamed through getIdent with an added underscore, so MOTOR_0 becomes MOTOR_0_0.
	 * Connection blocks are then registered and child parts visited.
	 */
	private void addToPartsList(Parts p){
		p.getAllBlocks().stream()
				.filter(b -> b instanceof FunctionalBlock)
				.forEach(b -> {
					FunctionalBlock f = (FunctionalBlock) b;
					if(identSet.contains(f.getIdent())){
						f.setIdent(getIdent(f.getIdent() + "_"));
					}
				});

		p.getAllBlocks().stream()
				.filter(b -> b instanceof ConnectionBlock)
				.forEach(b -> partsList.add(new Pair<>((ConnectionBlock)b, (Parts)((ConnectionBlock)b).getChild())));

		p.getAllChildren().stream()
				.filter(m -> m instanceof Parts)
				.forEach(m -> addToPartsList((Parts)m));
	}

	/**
	 * Toggles between block and parts mode; copy is true only when C starts parts mode.
	 */
	private void changeMode(boolean copy){
		partsMode = !partsMode;
		// With copy, the snapshot is taken before lifting, so reloading it below rebuilds the
		// machine with the contents still in place and targetParts holds a detached duplicate.
		// Without copy, the snapshot is taken after lifting, so the lifted contents leave the
		// machine.
		if(copy) addHist();
		if(partsMode){
			// The preview is taken out with its offset undone, so it sits at its base transform
			// until it returns.
			targetBlock.shape.moveP(blockPlace, -1);
			mainModel.removeModel(targetBlock.shape);

			replaceAllChildren(targetParts, parts);
			setSelected(targetParts, 1);

			ConnectionBlock b = null;
			for(int i = 0; i < partsList.size(); i++){
				if(partsList.get(i).value == parts){
					b = partsList.get(i).key;
					break;
				}
			}
			// The anchor is the global point of local (1,1,-1) on the connection block carrying
			// this parts, or the origin for the root. Coordinates are confirmed first so the
			// transform is current.
			if(b != null){
				mainModel.confirmCoordinate();
				b.shape.LocalToGlobalCoord(blockPlace, MutVector.getNew().set(1, 1, -1));
			}else{
				blockPlace.set(Vector.ZERO);
			}
			// A copy is shifted so that its anchor moves to PARTS_BASE_POSITION.
			if(copy){
				moveModel(targetParts, blockPlace, -1);
				blockPlace.set(PARTS_BASE_POSITION);
				moveModel(targetParts, blockPlace, 1);
			}
		}else{
			// On return the preview comes back with a zero offset. The lifted contents merge into
			// whichever parts is selected now, which may differ from the one they came from.
			blockPlace.set(Vector.ZERO);
			targetBlock.shape.moveP(blockPlace, 1);
			mainModel.addModels(targetBlock.shape);

			addToPartsList(targetParts);
			replaceAllChildren(parts, targetParts);
		}
		if(!copy) addHist();
		// Reloading from the newest snapshot makes the machine match the history text and rebuilds
		// partsList and identSet.
		loadMachine(histString.get(histIndex));
		updateInfoText();
	}

	/**
	 * Runs the handler for the current mode first, then the keys shared by both modes.
	 */
	private void keyOperation(){
		if(partsMode){
			keyOperationParts();
		}else{
			keyOperationBlock();
		}

		if(getKeyState(OperationEvent.KeyCode.KEY_F1)) print();

		// Undo stops at entry 0 and redo at the last entry; both rebuild the machine from the
		// snapshot text.
		if(getKeyState(OperationEvent.KeyCode.KEY_Z) && histIndex > 0) loadMachine(histString.get(--histIndex));
		if(getKeyState(OperationEvent.KeyCode.KEY_Y) && histString.size() > histIndex + 1)
			loadMachine(histString.get(++histIndex));

		// TAB always switches. ENTER only leaves parts mode, since in block mode it places a
		// block. C only enters parts mode, as a copy.
		if(getKeyState(OperationEvent.KeyCode.KEY_TAB) ||
				(partsMode && getKeyState(OperationEvent.KeyCode.KEY_ENTER)) ||
				(!partsMode && getKeyState(OperationEvent.KeyCode.KEY_C))){
			changeMode(!partsMode && getKeyState(OperationEvent.KeyCode.KEY_C));
		}
		if(getKeyState(OperationEvent.KeyCode.KEY_Q)){
			// Cycles through partsList, wrapping to the root after the last entry.
			partsNum = (partsNum + 1) % partsList.size();
			selectParts(partsList.get(partsNum).value);
		}

		// Forward moves are 0.45 per frame; sideways and vertical moves are 0.3.
		if(getKeyState(OperationEvent.KeyCode.KEY_W)) camera.add(moveAxisFront, 0.45f);
		if(getKeyState(OperationEvent.KeyCode.KEY_A)) camera.add(moveAxisSide, -0.3f);
		if(getKeyState(OperationEvent.KeyCode.KEY_S)) camera.add(moveAxisFront, -0.45f);
		if(getKeyState(OperationEvent.KeyCode.KEY_D)) camera.add(moveAxisSide, 0.3f);
		if(getKeyState(OperationEvent.KeyCode.KEY_SPACE)) camera.add(Vector.Y_AXIS, 0.3f);
		if(getKeyState(OperationEvent.KeyCode.KEY_LEFT_SHIFT)) camera.add(Vector.Y_AXIS, -0.3f);
	}

	/**
	 * With E held, the arrows pick category and size, period and comma add quarter turns, and the
	 * preview is rebuilt. With control held, the whole machine moves one unit. Otherwise only the
	 * preview moves.
	 */
	private void keyOperationBlock(){
		if(getKeyState(OperationEvent.KeyCode.KEY_ENTER)) placeBlock();
		if(getKeyState(OperationEvent.KeyCode.KEY_E)){
			// Both directions wrap: from row 0, LEFT gives (0 - 1 + 4) % 4 = 3.
			if(getKeyState(OperationEvent.KeyCode.KEY_RIGHT)) blockTypeX = (blockTypeX + 1) % BLOCK_IDS.length;
			if(getKeyState(OperationEvent.KeyCode.KEY_LEFT))
				blockTypeX = (blockTypeX - 1 + BLOCK_IDS.length) % BLOCK_IDS.length;
			if(getKeyState(OperationEvent.KeyCode.KEY_UP))
				blockTypeY[blockTypeX] = (blockTypeY[blockTypeX] + 1) % BLOCK_IDS[blockTypeX].length;
			if(getKeyState(OperationEvent.KeyCode.KEY_DOWN))
				blockTypeY[blockTypeX] = (blockTypeY[blockTypeX] - 1 + BLOCK_IDS[blockTypeX].length) % BLOCK_IDS[blockTypeX].length;
			if(getKeyState(OperationEvent.KeyCode.KEY_PERIOD)) rotateX = (rotateX + 1) % 4;
			if(getKeyState(OperationEvent.KeyCode.KEY_COMMA)) rotateY = (rotateY + 1) % 4;
			// Rebuilt every frame while E is held, so type and rotation changes show at once.
			newBlock();
		}else if(getKeyState(OperationEvent.KeyCode.KEY_LEFT_CONTROL) ||
				getKeyState(OperationEvent.KeyCode.KEY_RIGHT_CONTROL)){
			if(getKeyState(OperationEvent.KeyCode.KEY_UP)) moveModel(machine, partsMoveAxisFront, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_LEFT)) moveModel(machine, partsMoveAxisSide, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_DOWN)) moveModel(machine, partsMoveAxisFront, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_RIGHT)) moveModel(machine, partsMoveAxisSide, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_PERIOD)) moveModel(machine, Vector.Y_AXIS, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_COMMA)) moveModel(machine, Vector.Y_AXIS, -1);
		}else{
			// undo the current offset, adjust it, then reapply it
			targetBlock.shape.moveP(blockPlace, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_UP)) blockPlace.add(partsMoveAxisFront, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_LEFT)) blockPlace.add(partsMoveAxisSide, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_DOWN)) blockPlace.add(partsMoveAxisFront, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_RIGHT)) blockPlace.add(partsMoveAxisSide, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_PERIOD)) blockPlace.add(Vector.Y_AXIS, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_COMMA)) blockPlace.add(Vector.Y_AXIS, -1);
			targetBlock.shape.moveP(blockPlace);
		}
	}

	/**
	 * With E, period and comma turn targetParts a quarter turn about the Y axis through
	 * blockPlace. With control, the machine moves. Otherwise the anchor moves and targetParts
	 * follows.
	 */
	private void keyOperationParts(){
		if(getKeyState(OperationEvent.KeyCode.KEY_E)){
			if(getKeyState(OperationEvent.KeyCode.KEY_PERIOD))
				rotateModel(targetParts, blockPlace, Vector.Y_AXIS, Math.PI / 2);
			if(getKeyState(OperationEvent.KeyCode.KEY_COMMA))
				rotateModel(targetParts, blockPlace, Vector.Y_AXIS, -Math.PI / 2);
		}else if(getKeyState(OperationEvent.KeyCode.KEY_LEFT_CONTROL) ||
				getKeyState(OperationEvent.KeyCode.KEY_RIGHT_CONTROL)){
			if(getKeyState(OperationEvent.KeyCode.KEY_UP)) moveModel(machine, partsMoveAxisFront, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_LEFT)) moveModel(machine, partsMoveAxisSide, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_DOWN)) moveModel(machine, partsMoveAxisFront, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_RIGHT)) moveModel(machine, partsMoveAxisSide, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_PERIOD)) moveModel(machine, Vector.Y_AXIS, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_COMMA)) moveModel(machine, Vector.Y_AXIS, -1);
		}else{
			moveModel(targetParts, blockPlace, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_UP)) blockPlace.add(partsMoveAxisFront, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_LEFT)) blockPlace.add(partsMoveAxisSide, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_DOWN)) blockPlace.add(partsMoveAxisFront, -1);
			if(getKeyState(OperationEvent.KeyCode.KEY_RIGHT)) blockPlace.add(partsMoveAxisSide, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_PERIOD)) blockPlace.add(Vector.Y_AXIS, 1);
			if(getKeyState(OperationEvent.KeyCode.KEY_COMMA)) blockPlace.add(Vector.Y_AXIS, -1);
			moveModel(targetParts, blockPlace, 1);
		}
	}

	/**
	 * Casts a ray from the camera along the view, marks the rounded hit, shows the ident of a
	 * functional block under it, then applies buttons and scroll.
	 */
	private void mouseOperation(){
		mainModel.removeModel(targetPoint);

		String name = "";

		// Bounds are refreshed before casting, and targetPoint has already been removed, so the
		// ray cannot hit the marker.
		mainModel.setBound();
		RayCast.CastResult r = new RayCast(camera, cameraAxis).cast(mainModel);
		if(r != null){
			// Hit points snap to the nearest integer on each axis; Math.round rounds halves up, so
			// -2.5 becomes -2.
			MutVector mut = round(r.point);

			targetPoint.setPosition(mut);
			if(r.shape.getParent() instanceof Parts){
				Block b = getByShape((Parts)r.shape.getParent(), r.shape);
				if(b instanceof FunctionalBlock && ((FunctionalBlock)b).getIdent() != null){
					name = ((FunctionalBlock)b).getIdent();
				}
			}

			// Button actions are skipped while a menu is open; the marker and name still update.
			if(!isInMenu()){
				if(mouseState[0]){
					if(partsMode){
						// Left-clicking the lifted parts drops it and returns to block mode.
						if(r.shape.isParent(targetParts)){
							changeMode(false);
						}else{
							moveModel(targetParts, blockPlace, -1);

							// place against the hit face, offset along its normal
							blockPlace.set(mut);
							Vector[] faces = r.shape.getFacesArray();
							// Each face is three consecutive entries in the faces array. a and b
							// pair its first vertex with its second and third, and their cross
							// product is resized to length -1.
							MutVector a = MutVector.getNew().set(faces[r.faceIndex * 3], faces[r.faceIndex * 3 + 1]);
							MutVector b = MutVector.getNew().set(faces[r.faceIndex * 3], faces[r.faceIndex * 3 + 2]);
							blockPlace.add(MutVector.Cross(a, b).resize(-1));

							moveModel(targetParts, blockPlace, 1);
						}
					}else{
						// Clicking the preview places it. blockPlace is reset first, so the next
						// preview starts at the base position.
						if(r.shape == targetBlock.shape){
							blockPlace.set(PARTS_BASE_POSITION);
							placeBlock();
						}else{
							targetBlock.shape.moveP(blockPlace, -1);

							blockPlace.set(mut);
							Vector[] faces = r.shape.getFacesArray();
							MutVector a = MutVector.getNew().set(faces[r.faceIndex * 3], faces[r.faceIndex * 3 + 1]);
							MutVector b = MutVector.getNew().set(faces[r.faceIndex * 3], faces[r.faceIndex * 3 + 2]);
							// Subtracting BLOCK_CENTER puts the block's (1,1,1) point on the cell.
							// If the resized cross product is (0,1,0), a hit rounding to (3,0,2)
							// gives (3,1,2), then (2,0,1).
							blockPlace.add(MutVector.Cross(a, b).resize(-1)).add(BLOCK_CENTER, -1);

							targetBlock.shape.moveP(blockPlace);
						}
					}
				}
				if(mouseState[1]){
					if(partsMode){
						// Right-clicking the lifted parts discards it: targetParts is emptied
						// before leaving parts mode, so nothing merges back.
						if(r.shape.isParent(targetParts)){
							targetParts.clear();
							changeMode(false);
						}else{
							if(r.shape.getParent() instanceof Parts)
								removeBlock(getByShape((Parts)r.shape.getParent(), r.shape));
						}
					}else{
						// Right-clicking the preview sends it back to PARTS_BASE_POSITION.
						if(r.shape == targetBlock.shape){
							targetBlock.shape.moveP(blockPlace, -1);
							blockPlace.set(PARTS_BASE_POSITION);
							targetBlock.shape.moveP(blockPlace);
						}else{
							if(r.shape.getParent() instanceof Parts)
								removeBlock(getByShape((Parts)r.shape.getParent(), r.shape));
						}
					}
				}
				if(mouseState[2]){
					// A connection block selects the parts it carries, and any other block selects
					// the parts holding it. If no entry matches, partsNum keeps its value.
					if(r.shape.getParent() instanceof Parts && !r.shape.isParent(targetParts)){
						Block b = getByShape((Parts)r.shape.getParent(), r.shape);
						if(b instanceof ConnectionBlock){
							for(int i = 0; i < partsList.size(); i++){
								if(partsList.get(i).key == b) partsNum = i;
							}
						}else{
							for(int i = 0; i < partsList.size(); i++){
								if(partsList.get(i).value == r.shape.getParent()) partsNum = i;
							}
						}
						selectParts(partsList.get(partsNum).value);
					}
				}
			}

			mainModel.addModels(targetPoint);
		}

		nameLabel.setText(name);

		// Scroll moves the preview or the lifted parts along the snapped front axis; with E held
		// in block mode it steps through the sizes in the row.
		if(wheelNum != 0){
			if(partsMode){
				moveModel(targetParts, blockPlace, -1);
				blockPlace.add(partsMoveAxisFront, wheelNum);
				wheelNum = 0;
				moveModel(targetParts, blockPlace, 1);
			}else if(getKeyState(OperationEvent.KeyCode.KEY_E)){
				// Adding the row length keeps a one-step backward sum non-negative: with six
				// sizes, selection 0 and wheel -1 gives 5.
				blockTypeY[blockTypeX] = (blockTypeY[blockTypeX] + wheelNum + BLOCK_IDS[blockTypeX].length) % BLOCK_IDS[blockTypeX].length;
				parts.removeBlocks(targetBlock);
				newBlock();
			}else{
				targetBlock.shape.moveP(blockPlace, -1);
				blockPlace.add(partsMoveAxisFront, wheelNum);
				wheelNum = 0;
				targetBlock.shape.moveP(blockPlace);
			}
		}

		// All button flags are cleared here, so each press and scroll is handled once.
		for(int i = 0; i < mouseState.length; i++) mouseState[i] = false;
		wheelNum = 0;
	}

	@Override
	protected void onMouseMove(float x, float y){
		// Yaw is x/500 radians about the Y axis.
		if(x != 0) cameraAxis.rotate(Vector.Y_AXIS, x / 500);
		if(y != 0){
			// When Y exceeds 0.99, only y >= 0 is applied, and below -0.99 only y <= 0. The pitch
			// axis is the view's horizontal part turned a quarter turn about Y.
			if((cameraAxis.getY() >= -0.99 || y <= 0) && (cameraAxis.getY() <= 0.99 || y >= 0)){
				cameraAxis_axis.set(cameraAxis.getX(), 0, cameraAxis.getZ());
				cameraAxis_axis.rotate(Vector.Y_AXIS, Math.PI / 2);
				cameraAxis.rotate(cameraAxis_axis, y / 500);
			}
		}
	}

	@Override
	protected void onMouseScroll(double y){
		// The compound assignment casts the sum back to int, so a scroll of 0.5 on a count of 0
		// leaves 0.
		wheelNum += y;
	}

	@Override
	protected void onMouseAction(int button, OperationEvent.Action action){
		// Buttons outside 0..4 are ignored.
		if(button >= 0 && button < mouseState.length){
			if(action == OperationEvent.Action.PRESS) mouseState[button] = true;
			else if(action == OperationEvent.Action.RELEASE) mouseState[button] = false;
		}
	}

	@Override
	protected void onFrame(){
		// Axes are recomputed before input is handled, so this frame's moves follow the current
		// view.
		setCamera(camera, cameraAxis);
		double x = cameraAxis.getX(), z = cameraAxis.getZ();
		moveAxisFront.set(x, 0, z);
		moveAxisFront.resize(1.0);
		moveAxisSide.set(moveAxisFront);
		moveAxisSide.rotate(Vector.Y_AXIS, Math.PI / 2);
		// snap parts movement to the dominant horizontal axis
		if((x >= 0 ? x : -x) - (z >= 0 ? z : -z) > 0){
			partsMoveAxisFront.set(x, 0, 0);
		}else{
			partsMoveAxisFront.set(0, 0, z);
		}
		// With view (0.8, 0.1, -0.6), |x| is larger, so the front axis becomes (0.8,0,0) resized
		// to (1,0,0); equal magnitudes choose Z.
		partsMoveAxisFront.resize(1.0);
		partsMoveAxisSide.set(partsMoveAxisFront);
		partsMoveAxisSide.rotate(Vector.Y_AXIS, Math.PI / 2);

		mouseOperation();
		keyOperation();

		showBlockArea();
		uiDisplay.draw();

		// Coordinates are confirmed after all edits of the frame.
		mainModel.confirmCoordinate();
		uiModel.confirmCoordinate();
	}

	private void updateInfoText(){
		blockNumLabel.setText(machine.countBlockNum() + " blocks");
		// The parts figure shown is one less than countPartsNum.
		partsNumLabel.setText((machine.countPartsNum() - 1) + " parts");
		weightLabel.setText(machine.countWeight() + " g");
	}

	private String makeString(){
		// Coordinates are confirmed and the center computed before printBlock reads each shape's
		// transform from the root in partsList.
		machine.confirmCoordinate();
		machine.computeCenter();
		return printParts(partsList.get(0).value, 0, new StringBuilder()).toString();
	}

	/**
	 * The saved file is compiled again and checked. A failure is only logged, and the file stays
	 * written. A file that cannot be written is reported as a failed save.
	 */
	private void print(){
		// Uses the same path initEditMode loads, so the saved text is restored on the next start.
		if(!Game.writeFile(Main.fileName + ".bcm", makeString())){
			System.out.println("save failed.");
			return;
		}
		try{
			Machine m = MachineCompiler.compile(Game.loadFile(Main.fileName + ".bcm"));
			MachineChecker mc = new MachineChecker(m);
			// A failed check only prints a warning; the message still says the model was saved.
			if(!mc.check()) System.out.println("Warning: " + mc.getMessage());
			System.out.println("model saved.");
		}catch(CompileException | FileNotFoundException e){
			System.out.println("save failed.");
		}
	}

	/**
	 * Writes braces around one line per block at indent + 1 tabs, with a connection block's child
	 * parts following on the same line, nested deeper. A root with one normal block gives "{", a
	 * tabbed NormalBlock(type, X, Y, Z, origin) line, then "}".
	 */
	private StringBuilder printParts(Parts parts, int indent, StringBuilder builder){
		builder.append("{\n");

		parts.forEachBlock(b -> {
			EditMode.printBlock(b, indent + 1, builder);
			if(b instanceof ConnectionBlock){
				for(Pair<ConnectionBlock, Parts> p : partsList){
					if(p.key == b){
						printParts(p.value, indent + 1, builder);
						break;
					}
				}
			}
			builder.append("\n");
		});

		for(int i = 0; i < indent; i++) builder.append("\t");
		builder.append("}");
		return builder;
	}

	/**
	 * After the kind and its type or ident come the block's X, Y and Z axes mapped into parent
	 * space, then the parent-space position of its local origin.
	 */
	private static void printBlock(Block b, int indent, StringBuilder builder){
		for(int i = 0; i < indent; i++) builder.append("\t");

		if(b instanceof NormalBlock){
			builder.append("NormalBlock(");
			builder.append(((NormalBlock)b).type);
		}else if(b instanceof MotorBlock){
			builder.append("MotorBlock(");
			builder.append(((FunctionalBlock)b).getIdent());
		}else if(b instanceof LightSensorBlock){
			builder.append("LightSensorBlock(");
			builder.append(((FunctionalBlock)b).getIdent());
		}

		MutVector p = MutVector.getNew();
		builder.append(", ");
		b.shape.LocalToParent(p, Vector.X_AXIS);
		builder.append(p);
		builder.append(", ");
		b.shape.LocalToParent(p, Vector.Y_AXIS);
		builder.append(p);
		builder.append(", ");
		b.shape.LocalToParent(p, Vector.Z_AXIS);
		builder.append(p);
		p.recycle();

		p = MutVector.getNew();
		builder.append(", ");
		b.shape.LocalToParentCoord(p, Vector.ZERO);
		builder.append(p);
		builder.append(")");
	}

	/**
	 * Linear search by identity; returns null when no block in parts owns the shape.
	 */
	private static Block getByShape(Parts parts, Shape shape){
		for(Block b : parts.getAllBlocks()){
			if(b.shape == shape) return b;
		}
		return null;
	}

	/**
	 * Returns a new vector from MutVector.getNew with each coordinate rounded to the nearest
	 * integer.
	 */
	private static MutVector round(Vector vec){
		return MutVector.getNew()
				.set(Math.round(vec.getX()), Math.round(vec.getY()), Math.round(vec.getZ()));
	}

	/**
	 * Immutable pair; partsList uses a null key only for the root.
	 */
	private static class Pair<K, V>{
		private final K key;
		private final V value;

		Pair(K key, V value){
			this.key = key;
			this.value = value;
		}
	}
}
