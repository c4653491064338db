/*
 * Runs a tile-rotation pipe puzzle on a 176x208 full-screen canvas. One game thread (run) ticks
 * about every 100 ms and advances whatever screenState is active, while keyPressed changes state
 * from key input and paint draws the current state. Screens change through state 10: run frees the
 * resources of previousState, loads those of nextState and then sets screenState, so callers set
 * previousState, nextState and screenState=10 together. During play each tick counts down timeLeft
 * and calls checkPath, which traces flow from startCell through grid with tracePath and stepFlow
 * and switches to the dialogue state once all three goal rows on the left edge are reached. The
 * best unlocked stage, load progress and rankings are kept in record stores, and one MMAPI Player
 * plays the MIDI track chosen by playTrack.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable for the game loop and CommandListener for the name-entry form built in state
 * 80.
 */
public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {
    //* Variable definitions
    //* Application core
	private GameMid midlet;//应用程序对象
	/**
	 * Created by start(); run loops on it until exitRequested is set, then exitApp clears it.
	 */
	private Thread gameThread;//应用线程
	/**
	 * Set by the exit key on the start screen and by the exit menu entry; run checks it once per
	 * tick and calls exitApp when its loop ends.
	 */
	private boolean exitRequested = false;//退出应用标志

	//*命名个人排名相关
	private Form nameForm;//输入名字窗体
	/**
	 * The name form, field and commands exist only while state 80 is entered; the transition out
	 * of 80 drops them, and commandAction reads this field.
	 */
	private TextField nameField;//名字输入框
	/**
	 * okCommand and backCommand are compared by identity in commandAction to tell which button was
	 * pressed.
	 */
	private Command okCommand;//确定命令
	private Command backCommand;//返回命令
	
	//* Screen state handling
	public int screenState;//当前屏幕状态
	/**
	 * Read only by the state 10 branch of run to decide which resources to release; set together
	 * with nextState and screenState=10.
	 */
	private int previousState;//上一个屏幕状态
	/**
	 * Read by the same branch to load resources and choose the state to enter; most branches then
	 * set screenState to this value.
	 */
	private int nextState;//下一个屏幕状态
	/**
	 * Chapter 0..2; chooses the level set, images, bonus and dialogue. Run raises it past 2 after
	 * the last chapter picture, which sends the game to name entry.
	 */
	private int chapter;//当前章节
	/**
	 * Stage 0..2 within a chapter; after a stage's dialogue it is raised by one, and 3 means the
	 * chapter's stages are done, so the tally screen goes on to the win screen.
	 */
	private int stage;//当前关卡
    /**
     * Highest unlocked position as chapter*3+stage, e.g. finishing chapter 1 stage 0 gives 4; read
     * from and written to the "level" record store and used to grey out locked chapters and
     * stages.
     */
    private int bestStage;//最高关卡
	/**
	 * Highest selectable chapter (menu page 1) or stage (menu page 5); paint computes it for the
	 * page being drawn and keyPressed then uses it to wrap the choice.
	 */
	private int menuLimit;//菜单参数
    /**
     * Sub-screen of state 60: 0 main list, 1 chapter choice, 2 sound setting, 3 ranking, 4 help, 5
     * stage choice.
     */
    private int menuPage; //菜单级别
    /**
     * Entry 0..6 of the main list; 0 (continue) can be reached only while resumeAvailable is true.
     */
    public int menuIndex; //菜单选项

	/**
	 * Set on the Graphics at the start of every paint.
	 */
	public final Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	//* 帮助文字
    private final String[][] helpTexts = { 
    	{"背景故事：","一个空调修理工在某日","进入一大厦修理空调，","他突发奇想要对大厦里","的美女们进行一场恶作","剧。"},
    	{"游戏规则：","在游戏规定时间内，连","接所有管道，使其形成","一个通路对大美女们进","行恶作剧。"},
    	{"操作说明：","2上 8下 4左 6右或者","导航方向键控制光标移","动5键或者导航键中键","为旋转管道，1键为在","游戏界面和道具栏之间","的切换。"},
    	{"左软键：确定/主菜单","右软键：返回/暂停"}
    };

    //* 对话
    private final String[][][] storyTexts=new String[][][] {
    	{{"哎呀，怎么回事，怎么","忽然有风吹出来了呢？"},
    	 {"风忽然又大了，又走光","了唉，是不是有人捣鬼","呀！"},
    	 {"怎么见人啊，衣服都被","吹跑了，只剩下内衣我","怎么出去啊。"}
    },
    {{"啊！怎么搞的裙子被吹","起来了，不会是有人在","恶作剧吧。"},
     {"我的小裤裤，还好没有","别的同事，要不然就羞","死人了。"},
     {"啊，风怎么这么大，全","暴光了，人家不玩了，","羞死我了。"}
    },
    {{"空调不是坏了吗？怎么","还会有风，肯定是有人","在捣乱。"},
     {"哇！风不会在变大吧，","要是被人看到了吧，那","真是糗死了。"},
     {"啊！只剩内衣了。这个","样子一会要是有人进来","我怎么办啊。"}
    },
    };

    //* 图片变量
    private Image menuBackground;//主菜单背景
    /**
     * Drawn on the start screen only on one tick in three, so the prompt blinks.
     */
    private Image startHint;//主菜单按键提示
    private Image helpImage;//帮助菜单图片 
    /**
     * Filled from menu0..menu4: index 0 is the menu backdrop, 4 and 3 are drawn together on
     * animation frame 0, and 1 and 2 on frames 1 and 2.
     */
    private Image[] menuImages;//主菜单文字图片
    private Image sceneImage;//游戏场景背景
    private Image cursorImage;//游戏中选中框和导航框图片
    private Image tipImage;//工具栏提示图片
    /**
     * Board rows of the three targets on the left edge; goal i counts as reached when flow leaves
     * column 0 moving left on goalRows[i]. Set per stage in loadGameImages.
     */
    private int[] goalRows=new int[3];//目标行
    /**
     * A strip of 32-pixel-wide frames; drawBoard shows frame 0 until the goal is reached and then
     * steps through frames with frameCount.
     */
    private Image goalImage;//目标点图片
    //光标位置
    private int cursorCol=0;//光标横向位置
    /**
     * Board cell under the cursor as column and row; keyPressed keeps the pair inside the playable
     * shape of the board.
     */
    private int cursorRow=0;//光标纵向位置
    
    //地图块
    private Image[] straightPipeImages;//直线管道图片
    /**
     * Each pipe image array is indexed by a cell's rotation value, so curve and T-junction arrays
     * need four entries and the straight array two.
     */
    private Image[] curvePipeImages;//曲线管道图片
    private Image[] crossPipeImages;//十字管道图片
    private Image[] windImages;//风图片
    private Image[] nailImages;//钉子图片
    private Image[] airImages;//风扇图片
    /**
     * Index 0 is shown during play, 1 and 2 alternate on the dialogue screen and 3 is the final
     * picture on a chapter's third stage.
     */
    private Image[] girlImages; //美女图片
    private Image[] itemImages; //道具图片
    //美女最终形态图片
    private Image winImage;
    /**
     * winImage, overImage and picImage are each loaded only while entering their screen (50, 40,
     * 55) and dropped by the transition that leaves it.
     */
    private Image overImage;
    private Image picImage;
    //美女
    private boolean[] goalReached=new boolean[3];//3个目标位置点图片切换表示
	
	//游戏数据
	private int[][][] grid=new int[12][10][4];//游戏地图(管道地图)
    
	/**
	 * Entries are {column, row}. clearPipes uses 0..6 on the first use and 7..13 after.
	 */
	private int[][] clearableCells;//可清除的管道位置
	/**
	 * Entries are {column, row, rotation} for each cell of the solution, drawn by drawSolution.
	 */
	private int[][] solutionCells;//正确路径的管道位置
    
	/**
	 * {direction, column, row} where flow enters the board, using stepFlow's direction codes; e.g.
	 * {1,8,5} means flow moving left into column 8 of row 5.
	 */
	private int[] startCell;//起点
    
	//三种道具准备和使用
	private int timeItemCount;//加时道具数量
	/**
	 * Item counts are set per stage unless resuming; useTool spends them and drawBoard hides an
	 * item's icon once its count is 0.
	 */
	private int clearItemCount;//清除管道道具数量
	private int solutionItemCount;//显示路径道具数量
	/**
	 * Shared by the help pages (menu page 4) and the dialogue lines (state 45); each resets it to
	 * 0 when it finishes.
	 */
	private int textPage=0;//帮助页/对话行
	
	/**
	 * Used only by clearPipes to pick which pipes to remove.
	 */
	private Random random;//随机数生成

	/**
	 * Per-state tick counter: cycles 0..2 for blinking in play and dialogue, and counts up to a
	 * timeout on the start, game-over, win and chapter screens, where a key press jumps it
	 * straight to the timeout.
	 */
	private int frameCount;//帧计数
	/**
	 * Counts painted frames of the solution display and ticks of the dialogue animation.
	 */
	private int animCount;//动画计数
	/**
	 * Raised after each resource load or release step so the loading text in state 10 changes;
	 * reset to 0 when a transition ends.
	 */
	private int repaintCount;//重绘计数
    
	//游戏相关变量
	private int timeLeft;//剩余时间
    /**
     * Set per chapter in loadGameImages (500, 800 or 1000) and added to score when a stage's
     * dialogue ends.
     */
    private int stageBonus;//关卡加分
    /**
     * Running total for the whole game; reset by new game and stage select and handed to the
     * ranking on name entry.
     */
    private int score;//得分
    
    //游戏状态变量
    private boolean toolMode=false;//游戏道具模式
    /**
     * Once true, clearPipes picks from the second group of clearableCells entries.
     */
    private boolean pipesCleared=false;//已清除过管道标识
    /**
     * While true, paint draws the solution rotations in place of the player's board.
     */
    private boolean showingSolution=false;//显示正确路径标识
    /**
     * Set when play is left for the menu with the board kept; while true, loadGameImages keeps
     * grid, timer and items, unloadGameImages keeps grid, and the menu offers continue.
     */
    private boolean resumeAvailable=false;//恢复可用标识
    /**
     * 0 time item, 1 clear item, 2 solution item; keys can push it past either end and updateBlink
     * wraps it on the next tick.
     */
    private int selectedTool=0;//选中道具

    // Audio state
    private boolean soundOn=true;//声音开关
    /**
     * Only one Player is held: playTrack replaces it, closePlayer releases it, and startMusic and
     * stopMusic act on it alone.
     */
    private Player player;//音频播放器
    
    //排行榜
    private RankingRecords records;//排名记录
    /**
     * Opened and closed within saveBest and loadBest and set back to null after each.
     */
    private RecordStore recordStore; //数据存储
    
    //Path building data
    private Vector pathQueue; //游戏路径队列
    /**
     * Cells already entered during the current trace, indexed [row][column]; checkPath allocates a
     * fresh one each tick, so re-entering a cell ends a branch only within one trace.
     */
    private boolean[][] passedCells; //本次追踪经过的格子
    
    /**
     * Two start-screen images; paint shows index 1 once progress has reached 4.
     */
    Image[] moneyImages;//初始数额Image
    
    /**
     * Created when the start screen is left while progress is below 4; its load method is called
     * once for each missing step.
     */
    LevelLoader levelLoader;
    /**
     * Number of completed load steps, 0..4, kept in the "sms" record store; at 4 or more the start
     * screen goes straight to the menu.
     */
    byte progress;
    /**
     * Checked by the loading thread before each step; when true the thread stops and returns to
     * the start screen.
     */
    boolean loadCancelled;
    
    //*传递参数构造函数
    public GameCanvas(GameMid midlet) {
    	//* 获取中间类参数
    	this.midlet = midlet;
    	
    	//* 创建随机数实例
    	random = new Random();
    	
    	//* 初始化状态变量
    	screenState = 0;
    	previousState = 0;
    	nextState = 0;
    	frameCount = 0;
    	animCount = 0;
    	repaintCount = 0;
        
    	// Saved progress and best stage are read here, so the start screen and menus have them
    	// from the first paint.
    	loadProgress();
    	
        loadBest();
	}
	
    //* UI helper functions
	
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int borderColor, int textColor){
		g.setColor(borderColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}
	
   //* 主线程运行
    public final void start() {
    	// The whole game loop, including resource loading in state 10, runs on this thread rather
    	// than the event thread.
    	gameThread = new Thread(this);
    	gameThread.start();
    }
    
   //*界面隐藏处理
    protected final void hideNotify() {
        // Hiding the canvas during play switches to the pause screen; run has no case for 70, so
        // timeLeft stops falling until the player resumes.
        if (screenState == 30) {
            screenState = 70;
        }
        if (soundOn) stopMusic();
    }
    
   //* 界面显示处理
    protected final void showNotify() {
        // Music is restarted on reshow except while paused; startMusic itself does nothing unless
        // sound is on and the player is prefetched.
        if (screenState != 70) {
            if (soundOn) startMusic();
        }
    }

   //* 退出应用
    private void exitApp() {
        // Reached once from the end of run; destroyApp(true) ends the MIDlet, and a
        // MIDletStateChangeException is only printed.
        gameThread = null;
        try {
            midlet.destroyApp(true);
        	midlet = null;
        } catch (MIDletStateChangeException msce) {
        	msce.printStackTrace();
        }
    }
    
   //*读取主菜单图片等资源
    private void loadMenuImages() {
    	try {
    		// If any image fails to load, the remaining images are skipped, but the menu music
    		// below is still prepared.
    		this.menuBackground = Image.createImage("/menu0.png");//读取主菜单背景图片
    		this.moneyImages=new Image[2];
    		this.moneyImages[0] = Image.createImage("/money0.png");//读取初始数额Image
    		this.moneyImages[1] = Image.createImage("/money1.png");//读取初始数额Image

    		this.startHint = Image.createImage("/menu4.png");//读取按键提示图片
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}
        // playTrack only creates and prefetches the player; the music begins when keyPressed calls
        // startMusic after the sound choice.
        playTrack(0);//播放主菜单音乐
    }
    
    //* 卸载主菜单图片资源
    private void unloadMenuImages() {
        // Each release step is followed by repaintCount++ and repaint so the loading text keeps
        // moving while the transition runs.
        closePlayer();
    	this.menuBackground = null;
    	this.repaintCount++;
    	repaint();
    	
    	this.startHint = null;

    	this.moneyImages=null;
    	this.repaintCount++;
    	repaint();
    }
    
    //* 加载菜单与帮助图片等
    private void loadHelpImages() {
        // Prepares the looping menu track and a fresh RankingRecords for the ranking page; run
        // starts the music right after this returns.
        playTrack(0);//播放主菜单音乐
        records = new RankingRecords();
        this.frameCount = 0;
        
        // menu0.png..menu4.png fill indices 0..4; menu0 is the same file as the start-screen
        // background.
        this.menuImages = new Image[5];
    	try {
    		for (int i = 0; i < this.menuImages.length; i++) {
    			this.menuImages[i] = Image.createImage("/menu" + i + ".png");
        		this.repaintCount++;
        		repaint();
    		}
    		this.helpImage = Image.createImage("/help.png");
    		this.repaintCount++;
    		repaint();
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}
    }
    
    //* 卸载菜单与帮助图片
    private void unloadHelpImages() {
        closePlayer();
    	this.records = null;
    	
    	this.menuImages = null;
       	this.repaintCount++;
    	repaint();
    	
    	this.helpImage = null;
    	this.repaintCount++;
    	repaint();
    }
    
   //* 加载游戏过程相关图片
    private void loadGameImages() {
        // Prepares the game track; keyPressed starts it through startMusic on each pipe rotation.
        playTrack(1);
    	try {
    		this.tipImage=Image.createImage("/tishi.png");
    		this.sceneImage = Image.createImage("/scene.png");
    		this.repaintCount++;
    		repaint();
    		this.cursorImage = Image.createImage("/target.png");
    		this.repaintCount++;
    		repaint();
    		this.goalImage = Image.createImage("/shan.png");
    		this.repaintCount++;
    		repaint();
    		
    		this.straightPipeImages=new Image[2];
    		this.straightPipeImages[0] = Image.createImage("/pie00.png");
    		this.straightPipeImages[1] = Image.createImage("/pie01.png");
    		this.repaintCount++;
    		repaint();
    		this.curvePipeImages=new Image[4];
    		this.curvePipeImages[0] = Image.createImage("/pie10.png");
    		this.curvePipeImages[1] = Image.createImage("/pie11.png");
    		this.curvePipeImages[2] = Image.createImage("/pie12.png");
    		this.curvePipeImages[3] = Image.createImage("/pie13.png");
    		this.repaintCount++;
    		repaint();
    		this.crossPipeImages=new Image[4];
    		this.crossPipeImages[0] = Image.createImage("/pie20.png");
    		this.crossPipeImages[1] = Image.createImage("/pie21.png");
    		this.crossPipeImages[2] = Image.createImage("/pie22.png");
    		this.crossPipeImages[3] = Image.createImage("/pie23.png");
    		this.repaintCount++;
    		repaint();
    		
    		this.windImages=new Image[2];
    		this.windImages[0] = Image.createImage("/wind0.png");
    		this.windImages[1] = Image.createImage("/wind1.png");
    		this.repaintCount++;
    		repaint();
    		this.nailImages = new Image[2];
			this.nailImages[0] = Image.createImage("/nail0.png");
			this.nailImages[1] = Image.createImage("/nail1.png");
    		this.repaintCount++;
    		repaint();
    		
    		this.airImages=new Image[2];
    		this.airImages[0] = Image.createImage("/air1.png");
    		this.airImages[1] = Image.createImage("/air2.png");
    		this.repaintCount++;
    		repaint();
    		
    		this.itemImages=new Image[3];
    		this.itemImages[0]=Image.createImage("/item0.png");
    		this.itemImages[1]=Image.createImage("/item1.png");
    		this.itemImages[2]=Image.createImage("/item2.png");
    		this.repaintCount++;
    		repaint();

    		// Girl images and goal rows are set for every stage, resumed or not, since they are
    		// images and layout rather than progress.
    		this.girlImages=new Image[4];
    		// Each chapter/stage case sets images, goal rows, board layout, entry cell and item
    		// data; only when resumeAvailable is false are the board, timer and item counts
    		// replaced.
    		switch (chapter){
    		case 0:
    			switch (stage){
    			case 0:
    				girlImages[0] = Image.createImage("/girl1_1.png");
    	    		girlImages[1] = Image.createImage("/girl1_2.png");
    	    		girlImages[2] = Image.createImage("/girl1_3.png");
    	    		girlImages[3] = Image.createImage("/girl1_6.png");
    	    		
    	    		goalRows[0]=1;
    	    		goalRows[1]=6;
    	    		goalRows[2]=10;
    	    		
    	    		// Board layout as [row][column] = {type, rotation}, 12 rows by 10 columns.
    	    		// Types: 0 straight, 1 corner, 2 three-way junction, 4 blocked, 5 wind, 6
    	    		// nail. Type 4 fills rows 0..4 of columns 6..9, which the cursor cannot reach.
    	    		int[][][] grid1={
            		{{1,3},{1,0},{1,3},{0,0},{1,2},{1,3},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,2},{0,0},{1,0},{0,1},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{0,0},{0,1},{1,3},{1,3},{1,1},{2,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{2,2},{1,2},{1,0},{1,3},{0,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{0,1},{0,0},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,0},{0,1},{1,3},{1,3},{1,3},{1,1},{0,0},{1,0},{5,1}},
            		{{0,1},{1,3},{0,0},{1,3},{0,1},{2,2},{1,1},{1,2},{1,3},{6,0}},
            		{{1,1},{0,0},{1,2},{1,1},{0,1},{1,3},{0,1},{2,1},{1,1},{0,1}},
            		{{0,1},{2,3},{1,2},{2,1},{1,1},{2,3},{1,2},{1,0},{2,2},{1,1}},
            		{{1,1},{1,2},{1,2},{0,1},{1,1},{0,0},{0,0},{1,2},{0,1},{1,2}},
            		{{0,1},{0,1},{1,3},{0,0},{0,0},{1,2},{1,3},{1,1},{0,0},{0,1}},
            		{{1,2},{1,2},{0,1},{2,0},{1,1},{1,3},{0,0},{0,1},{1,1},{1,1}}
    	    		};
    	    		// Flow starts moving left into column 8 of row 5, next to the wind and nail
    	    		// cells in column 9 of rows 5 and 6.
    	    		startCell=new int[]{1,8,5};
    	    		// Skipping this block when resuming keeps the board as the player left it,
    	    		// with their timer and items.
    	    		if (!resumeAvailable){
    	    			grid=grid1;
    	    			timeItemCount=0;
    	    			clearItemCount=1;
    	    			solutionItemCount=0;
    	    			// timeLeft counts tenths of a second: 3000 is 300 seconds at the loop's
    	    			// 100 ms tick.
    	    			timeLeft=3000;
    	    		}
    	    		// clearableCells and solutionCells come from LevelData for this exact chapter
    	    		// and stage.
    	    		clearableCells=LevelData.clearableCells00;
    	    		solutionCells=LevelData.solutionCells00;
    				break;
    			case 1:
    				girlImages[0] = Image.createImage("/girl1_1.png");
    	    		girlImages[1] = Image.createImage("/girl1_4.png");
    	    		girlImages[2] = Image.createImage("/girl1_5.png");
    	    		girlImages[3] = Image.createImage("/girl1_6.png");
    	    		
    	    		goalRows[0]=0;
    	    		goalRows[1]=4;
    	    		goalRows[2]=8;
    	    		
    	    		int[][][] grid2={
            		{{1,3},{0,0},{0,0},{0,1},{1,1},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{0,0},{1,1},{1,0},{1,0},{0,1},{2,2},{4,4},{4,4},{4,4},{4,4}},
            		{{1,0},{1,1},{0,0},{1,3},{1,1},{1,2},{4,4},{4,4},{4,4},{4,4}},
            		{{0,0},{1,2},{1,2},{2,3},{1,3},{1,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,2},{1,1},{1,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{0,1},{0,0},{1,0},{1,3},{1,1},{1,0},{1,0},{6,1}},
            		{{1,0},{1,3},{1,0},{0,0},{1,1},{2,2},{1,1},{2,2},{1,3},{5,1}},
            		{{0,0},{1,1},{2,0},{1,1},{1,1},{1,3},{1,1},{1,1},{1,1},{0,0}},
            		{{1,1},{1,1},{0,0},{1,1},{1,1},{1,3},{0,1},{1,0},{0,0},{1,1}},
            		{{0,1},{0,1},{1,2},{1,1},{0,0},{1,0},{1,0},{1,0},{1,0},{1,2}},
            		{{1,1},{1,1},{0,1},{0,0},{1,0},{1,2},{0,0},{1,1},{1,1},{2,0}},
            		{{0,0},{1,2},{1,0},{1,1},{1,2},{1,3},{1,0},{1,2},{0,1},{1,1}}
    	    		};
    	    		startCell=new int[]{1,8,6};
    	    		if (!resumeAvailable){
    	    			grid=grid2;
    	    			timeItemCount=0;
    	    			clearItemCount=1;
    	    			solutionItemCount=1;
    	    			timeLeft=3000;
    	    		}
    	    		clearableCells=LevelData.clearableCells01;
    	    		solutionCells=LevelData.solutionCells01;
    				break;
    			case 2:
    				girlImages[0] = Image.createImage("/girl1_1.png");
    	    		girlImages[1] = Image.createImage("/girl1_4.png");
    	    		girlImages[2] = Image.createImage("/girl1_5.png");
    	    		girlImages[3] = Image.createImage("/girl1_6.png");
    	    		
    	    		goalRows[0]=2;
    	    		goalRows[1]=6;
    	    		goalRows[2]=9;
    	    		
    	    		int[][][] grid3={
            		{{0,1},{1,0},{0,0},{1,0},{2,0},{1,2},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,2},{1,0},{1,0},{0,1},{1,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,0},{1,1},{1,3},{1,3},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,2},{0,1},{1,0},{0,0},{2,3},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{0,0},{1,1},{1,0},{2,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{2,0},{1,1},{1,3},{1,3},{1,3},{0,0},{1,2},{2,0},{6,1}},
            		{{1,1},{2,0},{1,0},{1,3},{1,1},{1,2},{1,1},{1,2},{1,1},{5,0}},
            		{{0,1},{1,0},{1,2},{0,1},{1,1},{1,3},{1,1},{0,1},{1,1},{1,1}},
            		{{1,1},{1,3},{1,2},{1,1},{2,0},{1,0},{0,0},{1,0},{2,2},{0,0}},
            		{{1,1},{1,1},{0,0},{1,1},{1,1},{1,0},{1,0},{1,2},{1,1},{1,2}},
            		{{1,1},{1,1},{1,3},{1,0},{1,0},{1,2},{0,0},{0,1},{1,1},{0,1}},
            		{{1,2},{1,2},{1,0},{1,1},{0,0},{1,1},{1,0},{1,1},{2,0},{0,0}}
    	    		};
    	    		// Here flow enters moving down into column 9 of row 7, just below the wind and
    	    		// nail cells.
    	    		startCell=new int[]{4,9,7};
    	    		if (!resumeAvailable){
    	    			grid=grid3;
    	    			timeItemCount=0;
    	    			clearItemCount=1;
    	    			solutionItemCount=1;
    	    			timeLeft=3000;
    	    		}
    	    		clearableCells=LevelData.clearableCells02;
    	    		solutionCells=LevelData.solutionCells02;
    				break;
    			default:
    				break;
    			}
    			// The bonus is set per chapter after the stage switch, so all three stages of a
    			// chapter share it.
    			stageBonus=500;
    			break;
    			
    		case 1:
    			switch (stage){
    			case 0:
    				girlImages[0] = Image.createImage("/girl2_1.png");
    	    		girlImages[1] = Image.createImage("/girl2_2.png");
    	    		girlImages[2] = Image.createImage("/girl2_3.png");
    	    		girlImages[3] = Image.createImage("/girl2_6.png");
    	    		
    	    		goalRows[0]=1;
    	    		goalRows[1]=6;
    	    		goalRows[2]=10;
    	    		
    	    		int[][][] grid4={
            		{{1,0},{0,1},{1,0},{1,0},{0,0},{1,3},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{0,1},{1,1},{1,0},{1,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,2},{1,2},{1,3},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{2,2},{1,1},{1,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{0,1},{1,0},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{0,0},{1,1},{0,1},{1,3},{2,3},{0,0},{1,2},{0,1},{6,1}},
            		{{1,2},{0,0},{1,0},{1,3},{1,1},{1,2},{1,1},{1,1},{2,3},{5,0}},
            		{{0,1},{0,0},{1,1},{0,1},{1,2},{0,1},{1,1},{0,1},{1,1},{1,1}},
            		{{1,2},{1,2},{2,1},{1,2},{1,1},{1,3},{1,0},{0,0},{1,1},{1,1}},
            		{{0,1},{1,1},{1,2},{1,1},{0,1},{1,0},{1,0},{2,2},{0,1},{1,2}},
            		{{0,1},{1,1},{0,1},{1,0},{1,0},{0,0},{1,0},{1,1},{2,0},{1,1}},
            		{{1,1},{1,0},{1,0},{1,1},{1,1},{2,1},{1,2},{1,1},{1,2},{0,1}}
    	    		};
    	    		startCell=new int[]{4,9,7};
    	    		if (!resumeAvailable){
    	    			grid=grid4;
	    				timeItemCount=1;
	    				clearItemCount=1;
	    				solutionItemCount=0;
	    				// Later chapters give less time: 2700 tenths is 270 seconds, and chapter 2
	    				// gives 2400, or 240 seconds.
	    				timeLeft=2700;
    	    		}
    	    		clearableCells=LevelData.clearableCells10;
    	    		solutionCells=LevelData.solutionCells10;
    				break;
    			case 1:
    				girlImages[0] = Image.createImage("/girl2_1.png");
    	    		girlImages[1] = Image.createImage("/girl2_4.png");
    	    		girlImages[2] = Image.createImage("/girl2_5.png");
    	    		girlImages[3] = Image.createImage("/girl2_6.png");

    	    		goalRows[0]=0;
    	    		goalRows[1]=6;
    	    		goalRows[2]=11;
    	    		
    	    		int[][][] grid5={
            		{{1,3},{1,1},{1,0},{0,0},{0,0},{2,3},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{0,1},{1,1},{0,0},{1,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{1,1},{1,3},{1,3},{1,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{1,1},{0,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,0},{1,1},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{0,1},{1,2},{1,3},{1,3},{0,0},{1,2},{1,0},{5,1}},
            		{{1,2},{1,3},{1,0},{1,3},{0,1},{2,2},{1,1},{0,1},{0,0},{6,0}},
            		{{0,0},{1,1},{0,1},{1,1},{1,2},{1,3},{1,1},{2,2},{1,1},{1,1}},
            		{{1,1},{1,3},{1,2},{1,1},{0,1},{1,3},{0,0},{2,0},{0,1},{1,1}},
            		{{0,1},{1,2},{1,2},{1,1},{1,1},{1,0},{1,0},{1,2},{0,1},{1,2}},
            		{{1,1},{0,1},{1,3},{0,0},{1,0},{1,2},{0,0},{1,1},{1,0},{0,1}},
            		{{0,1},{0,0},{1,0},{1,1},{1,2},{0,0},{1,0},{1,1},{1,1},{1,1}}
    	    		};
    	    		startCell=new int[]{1,8,5};
        			if (!resumeAvailable){
        				grid=grid5;
        				timeItemCount=1;
        				clearItemCount=1;
        				solutionItemCount=1;
        				timeLeft=2700;
        			}
        			clearableCells=LevelData.clearableCells11;
        			solutionCells=LevelData.solutionCells11;
    				break;
    			case 2:
    				girlImages[0] = Image.createImage("/girl2_1.png");
    	    		girlImages[1] = Image.createImage("/girl2_4.png");
    	    		girlImages[2] = Image.createImage("/girl2_5.png");
    	    		girlImages[3] = Image.createImage("/girl2_6.png");

    	    		goalRows[0]=3;
    	    		goalRows[1]=6;
    	    		goalRows[2]=10;
    	    		
    	    		int[][][] grid6={
    	    		{{1,2},{1,3},{1,0},{0,0},{0,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
    	    		{{1,1},{0,1},{1,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
    	    		{{1,2},{1,1},{1,3},{1,3},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
    	    		{{0,1},{1,1},{0,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
    	    		{{1,1},{1,0},{1,1},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
    	    		{{1,1},{1,0},{1,1},{1,2},{0,1},{1,1},{1,0},{1,2},{1,0},{6,1}},
    	    		{{1,2},{0,0},{1,0},{0,0},{2,1},{1,2},{0,1},{0,1},{1,0},{5,1}},
    	    		{{1,2},{1,1},{1,1},{1,1},{1,2},{1,3},{0,1},{2,2},{1,1},{1,1}},
    	    		{{1,3},{0,0},{1,2},{1,1},{1,1},{0,0},{1,0},{1,0},{1,1},{0,1}},
    	    		{{1,1},{1,2},{1,2},{1,1},{1,1},{1,0},{1,0},{1,2},{1,1},{1,2}},
    	    		{{1,1},{1,1},{1,3},{1,2},{1,0},{1,2},{1,0},{1,1},{0,0},{1,1}},
    	    		{{1,2},{1,0},{0,0},{0,1},{1,2},{0,1},{1,0},{0,1},{1,1},{1,1}}
    	    		};
    	    		startCell=new int[]{1,8,6};
    	    		if (!resumeAvailable){
    	    			grid=grid6;
    	    			timeItemCount=1;
    	    			clearItemCount=1;
    	    			solutionItemCount=1;
    	    			timeLeft=2700;
    	    		}
    	    		clearableCells=LevelData.clearableCells12;
    	    		solutionCells=LevelData.solutionCells12;
    				break;
    			default:
    				break;
    			}
    			stageBonus=800;
    			break;
    			
    		case 2:
    			switch (stage){
    			case 0:
    				girlImages[0] = Image.createImage("/girl3_1.png");
    	    		girlImages[1] = Image.createImage("/girl3_2.png");
    	    		girlImages[2] = Image.createImage("/girl3_3.png");
    	    		girlImages[3] = Image.createImage("/girl3_6.png");
    	    		
    	    		goalRows[0]=1;
    	    		goalRows[1]=5;
    	    		goalRows[2]=9;
    	    		
    	    		int[][][] grid7={
            		{{0,1},{1,2},{0,0},{1,2},{0,1},{1,1},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,1},{1,1},{0,0},{1,1},{2,0},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{0,1},{1,3},{1,3},{0,1},{1,2},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{1,1},{1,1},{1,0},{1,1},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{1,2},{1,2},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{1,1},{0,0},{1,2},{2,1},{0,0},{1,2},{1,0},{6,1}},
            		{{1,2},{0,1},{1,0},{0,0},{1,1},{1,2},{1,1},{1,1},{0,0},{5,1}},
            		{{0,1},{1,1},{1,1},{1,1},{1,2},{1,3},{1,1},{1,2},{0,1},{1,1}},
            		{{1,3},{1,0},{0,0},{0,0},{1,1},{1,0},{1,2},{1,0},{1,1},{1,2}},
            		{{1,1},{1,2},{1,2},{0,1},{1,1},{0,0},{0,1},{2,2},{1,1},{0,0}},
            		{{0,1},{1,1},{0,0},{1,2},{1,0},{1,2},{1,2},{0,1},{1,1},{2,3}},
            		{{1,2},{1,0},{0,0},{0,1},{1,2},{1,1},{0,0},{1,1},{0,0},{1,2}}
    	    		};
    	    		startCell=new int[]{1,8,6};
    	    		if (!resumeAvailable){
    	    			grid=grid7;
    	    			timeItemCount=1;
    	    			clearItemCount=1;
    	    			solutionItemCount=1;
    	    			timeLeft=2400;
    	    		}
    	    		clearableCells=LevelData.clearableCells20;
    	    		solutionCells=LevelData.solutionCells20;
    				break;
    			case 1:
    				girlImages[0] = Image.createImage("/girl3_1.png");
    	    		girlImages[1] = Image.createImage("/girl3_4.png");
    	    		girlImages[2] = Image.createImage("/girl3_5.png");
    	    		girlImages[3] = Image.createImage("/girl3_6.png");

    	    		goalRows[0]=0;
    	    		goalRows[1]=6;
    	    		goalRows[2]=11;
    	    		
    	    		int[][][] grid8={
            		{{1,3},{0,0},{1,0},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{0,0},{1,2},{1,1},{1,0},{1,1},{1,3},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{0,1},{0,0},{1,3},{0,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{1,1},{0,1},{1,0},{1,1},{0,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{1,1},{1,0},{2,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{1,1},{1,2},{1,3},{1,3},{1,2},{0,1},{1,0},{5,1}},
            		{{1,2},{1,3},{1,0},{0,1},{0,0},{1,2},{2,1},{1,1},{0,0},{6,0}},
            		{{0,1},{2,1},{1,1},{1,1},{1,1},{1,3},{1,1},{0,1},{1,1},{1,1}},
            		{{1,2},{1,2},{1,2},{1,1},{1,1},{0,1},{1,0},{1,0},{1,2},{0,1}},
            		{{1,1},{0,0},{0,1},{1,1},{0,1},{0,0},{1,0},{1,2},{1,1},{1,2}},
            		{{1,1},{1,1},{1,3},{0,0},{1,0},{0,1},{1,1},{1,1},{1,0},{1,2}},
            		{{0,1},{1,0},{1,0},{0,1},{0,0},{1,0},{1,1},{0,0},{2,0},{1,1}}
    	    		};
    	    		startCell=new int[]{1,8,5};
    	    		if (!resumeAvailable){
    	    			grid=grid8;
    	    			timeItemCount=1;
    	    			clearItemCount=2;
    	    			solutionItemCount=1;
    	    			timeLeft=2400;
    	    		}
    	    		clearableCells=LevelData.clearableCells21;
    	    		solutionCells=LevelData.solutionCells21;
    				break;
    			case 2:
    				girlImages[0] = Image.createImage("/girl3_1.png");
    	    		girlImages[1] = Image.createImage("/girl3_4.png");
    	    		girlImages[2] = Image.createImage("/girl3_5.png");
    	    		girlImages[3] = Image.createImage("/girl3_6.png");

    	    		goalRows[0]=2;
    	    		goalRows[1]=6;
    	    		goalRows[2]=9;
    	    		
    	    		int[][][] grid9={
            		{{1,3},{1,0},{1,0},{1,0},{1,0},{0,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,2},{1,0},{0,0},{1,1},{1,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,0},{2,1},{1,3},{0,0},{1,0},{1,1},{4,4},{4,4},{4,4},{4,4}},
            		{{1,2},{1,0},{1,1},{0,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{0,1},{1,0},{1,1},{1,0},{1,0},{1,0},{4,4},{4,4},{4,4},{4,4}},
            		{{1,1},{1,0},{1,1},{1,3},{2,3},{1,3},{0,0},{0,1},{1,0},{6,1}},
            		{{1,1},{0,0},{1,0},{1,3},{1,1},{1,2},{1,1},{0,0},{2,1},{5,0}},
            		{{0,0},{1,2},{1,2},{0,1},{1,1},{2,3},{1,1},{1,1},{1,1},{0,0}},
            		{{1,3},{0,1},{1,2},{0,1},{1,0},{0,0},{1,0},{1,0},{1,2},{1,0}},
            		{{1,1},{1,3},{1,0},{1,1},{1,1},{1,0},{1,0},{1,2},{0,1},{2,3}},
            		{{1,1},{1,1},{1,3},{1,0},{2,3},{1,2},{0,1},{0,1},{1,1},{1,1}},
            		{{0,0},{1,2},{1,0},{1,1},{0,0},{1,1},{1,2},{1,1},{0,0},{1,0}}
    	    		};
    	    		startCell=new int[]{4,9,7};
    	    		if (!resumeAvailable){
    	    			grid=grid9;
    	    			timeItemCount=2;
    	    			clearItemCount=2;
    	    			solutionItemCount=2;
    	    			timeLeft=2400;
    	    		}
    	    		clearableCells=LevelData.clearableCells22;
    	    		solutionCells=LevelData.solutionCells22;
    				break;
    			default:
    				break;
    			}
    			stageBonus=1000;
    			break;
    			
    		default:
    			break;
    		}
    		this.repaintCount++;
    		repaint();
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}
    	// These resets run for new and resumed games alike, so cursor, tool mode, goal markers and
    	// the solution display start fresh after every load.
    	this.frameCount = 0;
    	this.animCount = 0;
    	this.goalReached[0] = false;
    	this.goalReached[1] = false;
    	this.goalReached[2] = false;
    	this.pipesCleared = false;
    	this.showingSolution = false;
    	this.toolMode = false;
    	this.cursorCol = 0;
    	this.cursorRow = 0;
    	this.selectedTool = 0;
    	
    	// A new queue per load; checkPath fills it and empties it again on every tick.
    	pathQueue = new Vector();//初始路径队列
    }
    
    private void unloadGameImages() {
    	// grid is kept while resumeAvailable is true so continue can reload the images around the
    	// same board.
    	if(!resumeAvailable){
    		this.grid = null;
    	}
    	//Flush the path queue
    	this.pathQueue = null;
    	closePlayer();
    	this.startCell = null;
    	this.tipImage = null;
    	this.sceneImage = null;
    	this.repaintCount++;
    	repaint();
    	this.cursorImage = null;
    	this.repaintCount++;
    	repaint();
    	this.goalImage = null;
    	this.repaintCount++;
    	repaint();
    	this.windImages = null;
    	this.repaintCount++;
    	repaint();
    	this.nailImages = null;
    	this.repaintCount++;
    	repaint();
    	
    	this.straightPipeImages = null;
    	this.repaintCount++;
    	repaint();
    	this.curvePipeImages = null;
    	this.repaintCount++;
    	repaint();
    	this.crossPipeImages =null;
    	this.repaintCount++;
    	repaint();
    	
    	this.airImages = null;
    	this.repaintCount++;
    	repaint();
    	
    	this.girlImages = null;
    	this.repaintCount++;
    	repaint();
    
    	//关卡数据
    	this.clearableCells = null;
    	this.repaintCount++;
    	repaint();
    	this.solutionCells = null;
    	this.repaintCount++;
    	repaint();
    }
    
    //* Rendering functions
    //* Game state UI functions
    protected final void paint(Graphics g) {
    	// Set the font for the drawing context
    	g.setFont(this.font);
    	// Set the clipping rectangle
    	g.setClip(0, 0, 176, 208);
    	// Set this drawing context's color to white
    	g.setColor(16777215);
    	// Draw filled rectangle for the full screen
    	g.fillRect(0, 0, 176, 208);
    	
    	
        //* 根据状态绘制相应信息
    	switch (this.screenState) {
    	// Sound prompt: yes is drawn bottom-left (anchor 36 = BOTTOM|LEFT) and no bottom-right (40
    	// = BOTTOM|RIGHT), matching the left and right soft keys handled in keyPressed.
    	case 0://声音选择
    		g.setColor(0);
    		g.fillRect(0, 0, 176, 208);
    		g.setColor(16777215);
    		g.drawString("是否开启音乐？", 88, 104, 33);
    		g.drawString("是", 0, 208, 36);
    		g.drawString("否", 176, 208, 40);
    		break;
    	case 5://启动交互菜单
    		// Anchor 3 is HCENTER|VCENTER, so the background is centred on the 176x208 screen at
    		// (88,104).
    		g.drawImage(this.menuBackground, 88, 104, 3);

    		g.setColor(16711680);
    		// frameCount runs 0..60 in this state, so the prompt and its two outlined lines show
    		// on one tick in three.
    		if(this.frameCount%3==0){
    			g.drawImage(this.startHint, 52, 34, 20);
    			drawOutlinedText(g, "按任意键确定", 88, 104, 33, 0xffffff, 0x000000);
    			drawOutlinedText(g, "开启无限乐趣", 88, 104, 17, 0xffffff, 0x000000);
    			
    		}
    		// Once all four load steps are done the alternate image replaces the first one.
    		if(this.progress>=4){
    			g.drawImage(this.moneyImages[1], 0, 208, 36);
    		}else{
    			g.drawImage(this.moneyImages[0], 0, 208, 36);
    		}
    		break;
    	case 10://过渡
    		g.setColor(0);
    		g.fillRect(0, 0, 176, 208);
    		g.setColor(16777215);
    		
    		// repaintCount % 4 picks three to six dots, so each load step visibly changes the
    		// text; e.g. after 5 steps 5 % 4 = 1 gives four dots.
    		switch (this.repaintCount % 4){
    		case 0:
    			g.drawString("读取中...", 50, 50, 20);
    			break;
    		case 1:
    			g.drawString("读取中....", 50, 50, 20);
    			break;
    		case 2:
    			g.drawString("读取中.....", 50, 50, 20);
    			break;
    		case 3:
    			g.drawString("读取中......", 50, 50, 20);
    			break;
    		}
    		
    		break;
    	// Instructions overlay: the board is drawn behind a black box holding help pages 2
    	// (controls) and 3 (soft keys), one line per 20 pixels.
    	case 20://导航交互
    		
        	drawBoard(g);//绘制棋盘
        	drawPipes(g);
        	g.drawImage(this.girlImages[0], 144, 16, 17);
        	
    		g.setColor(0);
    		g.fillRect(15, 20, 140, 180);
    		g.setColor(16777215);
    		for(int i=0;i<this.helpTexts[2].length;i++)
    			g.drawString(this.helpTexts[2][i], 20, 20*(i+1), 20);
    		// Soft-key lines continue below the controls: page 2 has 7 lines, so they land at y =
    		// 20*(7+0+1) = 160 and 180.
    		for(int i=0;i<this.helpTexts[3].length;i++)
    			g.drawString(this.helpTexts[3][i], 20, 20*(this.helpTexts[2].length+i+1), 20);
    		break;
    	case 30://游戏交互

    		drawBoard(g);//绘制棋盘
            
        	// While the solution display is on it replaces drawPipes, so the player's own
        	// rotations are hidden for those frames.
        	if(this.showingSolution){
        		drawSolution(g);
        	}else{
        		drawPipes(g);
        	}
        	
        	g.drawImage(this.girlImages[0], 144, 16, 17);
            
        	// Item hints appear only in tool mode, over the top-left of the board.
        	if(this.toolMode){
        		drawHint(g);
        	}
        	
    		break;
    		
    	case 40://游戏结束

        	g.drawImage(this.overImage, 0, 0, 20);//over背景
        	break;
    	case 45://结局对话显示

        	drawBoard(g);//绘制棋盘
        	drawPipes(g);
        	drawGirl(g);
        	// textPage indexes the dialogue lines of the current chapter and stage. The key
        	// handler advances it and leaves the state when the lines run out.
        	if(this.textPage<this.storyTexts[chapter][stage].length){
        		drawOutlinedText(g, this.storyTexts[chapter][stage][this.textPage], 20, 144, 20, 0xffff00, 0xff0000);
        		
        		g.setColor(16776960);
        		// The small yellow triangle under the line shows while lines remain.
        		g.fillTriangle(100, 176, 104, 180, 108, 176);
        	}
        break;
    	case 50://胜利画面
        	g.drawImage(this.winImage, 0, 0, 20);//win背景
        	break;
    	// Score tally: remaining time in seconds (timeLeft/10), the stage bonus already added, and
    	// the score, which run raises as it drains timeLeft.
    	case 52:
        	g.drawImage(this.helpImage, 0, 0, 20);
        	
        	g.setColor(16777215);
        	g.drawString("剩余时间："+(this.timeLeft/10), 20, 50, 20);
        	g.drawString("关卡奖励："+(this.stageBonus), 20, 70, 20);
        	g.drawString("总    分："+(this.score), 20, 90, 20);
        	break;
    	case 55:
    		g.drawImage(this.picImage, 0, 0, 20);//章节图片
    		break;
    	case 60:
    		switch(this.menuPage){
    		case 0:
    			drawMainMenu(g);
    			break;
    		case 1:
    			// Unlocked chapters: bestStage/3 capped at 2; e.g. bestStage 4 gives 1, so
    			// chapters 0 and 1 are white and chapter 2 grey.
    			this.menuLimit=this.bestStage/3;
    			if(this.menuLimit>2)
    				this.menuLimit=2;
    			g.drawImage(this.menuImages[0], 0, 0, 20);
    			g.setColor(0);
    			g.fillRect(30, 130, 116, 65);
    			switch(this.menuLimit){
    			case 0:
					g.setColor(16777215);
					g.drawString("盈都大厦", 88, 132, 17);
					g.setColor(11184810);
					g.drawString("蓝翎中心", 88, 152, 17);
					g.drawString("未科国际", 88, 172, 17);
    				break;
    			case 1:
					g.setColor(16777215);
					g.drawString("盈都大厦", 88, 132, 17);
					g.drawString("蓝翎中心", 88, 152, 17);
					g.setColor(11184810);
					g.drawString("未科国际", 88, 172, 17);
    				break;
    			case 2:
					g.setColor(16777215);
					g.drawString("盈都大厦", 88, 132, 17);
					g.drawString("蓝翎中心", 88, 152, 17);
					g.drawString("未科国际", 88, 172, 17);
    				break;
    			}
				// The chosen chapter is redrawn in yellow over its white or grey entry.
				g.setColor(16776960);
				switch(this.chapter){
    			case 0:
    				g.drawString("盈都大厦", 88, 132, 17);
    				break;
    			case 1:
    				g.drawString("蓝翎中心", 88, 152, 17);
    				break;
    			case 2:
    				g.drawString("未科国际", 88, 172, 17);
    				break;
    			}
    			break;
    		case 2:
    			g.setColor(0);
    			g.fillRect(0, 0, 176, 208);
    			g.setColor(16777215);
    			g.drawString("游戏设置", 88, 30, 17);
				// The full-width spaces keep the on/off word at a fixed distance from the label.
				if (this.soundOn)
					g.drawString("声音\u3000\u3000开", 88, 60, 17);
				else
					g.drawString("声音\u3000\u3000关", 88, 60, 17);
				
				g.drawString("确定", 0, 208, 36);
				g.drawString("返回", 176, 208, 40);
				break;
    		case 3: 
    			g.setColor(0);
    			g.fillRect(0, 0, 176, 208);
    			drawRanking(g);
    			break;
    		case 4:
    			g.drawImage(helpImage, 0, 0, 20);
    			g.setColor(16777215);
    			g.drawString("帮助说明", 88, 7, 17);
            	// Each line of the current help page is drawn 20 pixels below the previous one,
            	// starting at y 40.
            	for(int i=0;i<this.helpTexts[this.textPage].length;i++){
            		g.drawString(helpTexts[this.textPage][i], 15, 40+i*20, 20);
            	}
            	// Page counter such as 2/4, anchored bottom-right (40 = BOTTOM|RIGHT) at
            	// (155,185).
            	g.drawString((this.textPage+1)+"/"+helpTexts.length, 155, 185, 40);
    			break;
    		case 5:
    			// Unlocked stages in the chosen chapter: bestStage - chapter*3 capped at 2; e.g.
    			// bestStage 4 in chapter 1 gives 1, so its first two stages are selectable and the
    			// third is grey.
    			this.menuLimit=this.bestStage-this.chapter*3;
    			if(this.menuLimit>2)
    				this.menuLimit=2;
    			g.drawImage(this.menuImages[0], 0, 0, 20);
    			g.setColor(0);
    			g.fillRect(30, 130, 116, 65);
    			switch(this.menuLimit){
    			case 0:
					g.setColor(16777215);
					g.drawString("第1关", 88, 132, 17);
					g.setColor(11184810);
					g.drawString("第2关", 88, 152, 17);
					g.drawString("第3关", 88, 172, 17);
    				break;
    			case 1:
					g.setColor(16777215);
					g.drawString("第1关", 88, 132, 17);
					g.drawString("第2关", 88, 152, 17);
					g.setColor(11184810);
					g.drawString("第3关", 88, 172, 17);
    				break;
    			case 2:
					g.setColor(16777215);
					g.drawString("第1关", 88, 132, 17);
					g.drawString("第2关", 88, 152, 17);
					g.drawString("第3关", 88, 172, 17);
    				break;
    			}
				g.setColor(16776960);
				switch(this.stage){
    			case 0:
    				g.drawString("第1关", 88, 132, 17);
    				break;
    			case 1:
    				g.drawString("第2关", 88, 152, 17);
    				break;
    			case 2:
    				g.drawString("第3关", 88, 172, 17);
    				break;
    			}
    			break;
    		}
    		break;
    	// Pause screen shows the frozen board; run has no case for state 70, so nothing advances.
    	case 70:
    		drawBoard(g);//绘制棋盘
        	drawPipes(g);
        	g.drawImage(this.girlImages[0], 144, 16, 17);
    		drawOutlinedText(g, "游戏暂停中", 88, 104, 33, 0xffff00, 0xff0000);
    		break;
    	// Shown while the loading thread runs; the text says four text messages will be sent and
    	// asks the player to keep pressing the confirm key.
    	case 90:
    		g.setColor(0);
    		g.fillRect(0, 0, 176, 208);
    		g.setColor(16777215);
    		g.drawString("系统将四次发送文字短", 88, 50, 17);
    		g.drawString("信,请连续按'确定'键，",88, 70, 17);
    		g.drawString("即可开始精彩游戏，要", 88, 90, 17);
    		g.drawString("有耐心哦！", 88, 110, 17);
    		break;
    	}
    	
        	
    }
	//绘制主界面
    private void drawMainMenu(Graphics g) {
        // frameCount % 3 picks the animation frame: frame 0 also draws the title, so it blinks,
        // while frames 1 and 2 swap the menu box.
        g.drawImage(this.menuImages[0],0,0,20);
        	switch (this.frameCount%3) {
        	case 0://标题与菜单框
        		g.drawImage(menuImages[4], 52, 34, 20);
        		g.drawImage(menuImages[3], 48, 172, 20);
    			break;
        	case 1://菜单框动画帧
        		g.drawImage(menuImages[1], 48, 172, 20);
    			break;
        	case 2://菜单框动画帧
        		g.drawImage(menuImages[2], 48, 172, 20);
    			break;
        	}
	    	g.setColor(16777215);
        	// Only the selected entry's label is drawn inside the box; the direction keys in
        	// keyPressed change menuIndex.
        	switch (menuIndex) {
        	case 0://继续游戏
        		g.drawString("继续游戏", 88, 176, 17);
        		break;
        	case 1://新游戏
        		g.drawString("新游戏", 88, 176, 17);
        		break;
        	case 2://关卡选择
        		g.drawString("关卡选择", 88, 176, 17);
        		break;
        	case 3://选项设定
        		g.drawString("选项设定", 88, 176, 17);
        		break;
        	case 4://排行榜
        		g.drawString("排行榜", 88, 176, 17);
        		break;
        	case 5://帮助说明
        		g.drawString("帮助说明", 88, 176, 17);
        		break;
        	case 6://退出游戏
        		g.drawString("退出游戏", 88, 176, 17);
        		break;
        	}
    }

    //* 绘制棋盘
    private void drawBoard(Graphics g) {
    	g.drawImage(this.sceneImage,0,0,20);//场景背景
    	for(int i=0;i<this.goalRows.length;i++){//目标行点图片
    		// Each target is clipped to a 32x32 window at x = -16, so only its right half (x
    		// 0..15) is on screen; y = (row+1)*16-8 centres it on the board row, e.g. goal row 1
    		// covers y 24..56, centred on 40, the middle of board row 1 at 32..47.
    		g.setClip(-16, (this.goalRows[i]+1)*16-8, 32, 32);
    		// Once reached, the image is shifted left by frameCount*32, showing frame 0, 1 or 2 of
    		// the strip as frameCount cycles.
    		if(!this.goalReached[i])
    			g.drawImage(this.goalImage,-16, (this.goalRows[i]+1)*16-8,20);
    		else
    			//flash animation
    			g.drawImage(this.goalImage,-16-this.frameCount*32, (this.goalRows[i]+1)*16-8,20);
    		// The full-screen clip has to be restored before the next target and the text below
    		// are drawn.
    		g.setClip(0, 0, 176, 208);//裁剪屏幕	
    	}
    	g.setColor(16777215);
    	// Remaining time in whole seconds, e.g. 2715 tenths shows 271.
    	g.drawString(String.valueOf(this.timeLeft/10), 16, 0, 20);
    	// Item icons sit at x 64, 80 and 96, one per selectedTool index, and the selection frame
    	// is drawn at 64+selectedTool*16 whether or not that item has uses left.
    	if(this.toolMode){
    		if(this.timeItemCount>0)
    			g.drawImage(this.itemImages[0],64,0,20);
    		if(this.clearItemCount>0)
    			g.drawImage(this.itemImages[1],80,0,20);
    		if(this.solutionItemCount>0)
    			g.drawImage(this.itemImages[2],96,0,20);
			g.drawImage(this.cursorImage,64+this.selectedTool*16,0,20);
    	}else
			g.drawImage(this.tipImage,48,0,20);
    }
    
    //* 绘制道具提示
    private void drawHint(Graphics g) {
    	// A hint box shows only while the selected item has uses left; the texts read: add 30
    	// seconds, clear two unused pipes, show the correct path.
    	switch(this.selectedTool){
    	case 0:
        	if(this.timeItemCount>0){
        		g.setColor(11184810);
        		g.fillRect(16, 16, 96, 40);
        		drawOutlinedText(g, "增加30秒时间", 18, 18, 20, 0xffffff, 0x000000);
        	}
        	break;
    	case 1:
        	if(this.clearItemCount>0){
        		g.setColor(11184810);
        		g.fillRect(16, 16, 96, 40);
        		drawOutlinedText(g, "清除2个没", 18, 18, 20, 0xffffff, 0x000000);
        		drawOutlinedText(g, "用的管道", 18, 38, 20, 0xffffff, 0x000000);
        	}
        	break;
    	case 2:
        	if(this.solutionItemCount>0){
        		g.setColor(11184810);
        		g.fillRect(16, 16, 96, 40);
        		drawOutlinedText(g, "显示正确的", 18, 18, 20, 0xffffff, 0x000000);
            	drawOutlinedText(g, "连接路径", 18, 38, 20, 0xffffff, 0x000000);

        	}
			break;
    	}
    }
    
    //* 绘制管道
    private void drawPipes(Graphics g) {
         // The board origin is (16,16) and each cell is 16x16, so cell (col,row) lands at
         // (16+col*16, 16+row*16); the translate is undone at the end so later drawing uses screen
         // coordinates.
         g.translate(16,16);
         for (int row = 0; row < this.grid.length; row++){ 
	           for (int col = 0; col < this.grid[row].length; col++){
		             // Type 4 has no case and is skipped, which is how blocked and cleared cells
		             // appear empty.
		             switch (this.grid[row][col][0]){
		               case 0:
		                 g.drawImage(this.straightPipeImages[this.grid[row][col][1]], col * 16, row * 16, 20);
		                 break;
		               case 1:
		                 g.drawImage(curvePipeImages[this.grid[row][col][1]], col * 16, row * 16, 20);
		                 break;
		               case 2:
		                 g.drawImage(crossPipeImages[this.grid[row][col][1]], col * 16, row * 16, 20);
		                 break;
		               case 5:
		                 g.drawImage(windImages[this.grid[row][col][1]], col * 16, row * 16, 20);
		                 break;
		               case 6:
		                 g.drawImage(nailImages[this.grid[row][col][1]], col * 16, row * 16, 20);
			             break;
		             }
		           }
	         }
	         // The cursor frame is hidden in tool mode, where drawBoard uses cursorImage to mark
	         // the selected item instead.
	         if(!this.toolMode)
	         	g.drawImage(this.cursorImage, this.cursorCol * 16, this.cursorRow * 16, 20);
	         g.translate(-16,-16);
    }
    
    //* 绘制女孩图片与风扇
    private void drawGirl(Graphics g) {
    	// animCount % 4 > 1 switches the girl and fan images every two ticks: values 0,1 show girl
    	// 2 with fan 1, values 2,3 show girl 1 with fan 0.
    	if(this.animCount%4>1){
    		// On a chapter's third stage, from animCount 20 on, the final image 3 replaces both
    		// girl frames; run keeps animCount at 20 or above once it passes 200.
    		if(this.stage==2 && this.animCount>=20)
    			g.drawImage(this.girlImages[3], 144, 16, 17);
    		else
    			g.drawImage(this.girlImages[1], 144, 16, 17);
    		g.drawImage(this.airImages[0], 144, 96, 33);
    	}else{
    		if(this.stage==2 && this.animCount>=20)
    			g.drawImage(this.girlImages[3], 144, 16, 17);
    		else
    			g.drawImage(this.girlImages[2], 144, 16, 17);
    		g.drawImage(this.airImages[1], 144, 96, 33);
    	}
    }

    //* 绘制正确路径
    private void drawSolution(Graphics g) {
         // Draws only the solution cells in solutionCells, each {column, row, rotation}. It uses
         // the stored rotation instead of the one in grid, so the correct orientation is shown
         // without changing the board.
         g.translate(16,16);
         for (int ind = 0; ind < this.solutionCells.length; ind++){ 
        	 int row=this.solutionCells[ind][1];
        	 int col=this.solutionCells[ind][0];
        	 int rotation=this.solutionCells[ind][2];
	             // The piece type still comes from grid, so a solution cell cleared to type 4
	             // matches no case and is skipped.
	             switch (this.grid[row][col][0]){
	               case 0:
	                 g.drawImage(this.straightPipeImages[rotation], col * 16, row * 16, 20);
	                 break;
	               case 1:
	                 g.drawImage(curvePipeImages[rotation], col * 16, row * 16, 20);
	                 break;
	               case 2:
	                 g.drawImage(crossPipeImages[rotation], col * 16, row * 16, 20);
	                 break;
	               case 5:
	                 g.drawImage(windImages[rotation], col * 16, row * 16, 20);
	                 break;
	               case 6:
	                 g.drawImage(nailImages[rotation], col * 16, row * 16, 20);
		             break;
	             }
         }
         g.translate(-16,-16);
         // animCount is reset to 0 when the display ends, so a later use again gets the full 30
         // frames.
         this.animCount=this.animCount+1;
         if(this.animCount>=30){
        	 this.animCount=0;
        	 this.showingSolution=false;
         }
    }

    /* 切换界面 */
    protected final void keyPressed(int key_code) {
    	// Key codes used here: -6 and -7 are the left and right soft keys (see the help text), -5
    	// the centre key, -1 to -4 up, down, left and right, and KEY_NUMn the keypad digits.
    	switch(this.screenState){
    	case 0://声音选择
    		switch (key_code){
            	// Right soft key (no) turns sound off; the menu track is still prepared, but
            	// startMusic will not start it.
            	case -7:
                    this.soundOn=false;
                    loadMenuImages();
                    this.screenState = 5;
                    break;
            	// The explicit startMusic is needed because loadMenuImages only prefetches the
            	// menu track.
            	case -6:
                    this.soundOn=true;
                    loadMenuImages();
                    startMusic();
                    this.screenState = 5;
                    break;
            	default:
            		break;
        	}
    		break;
    	case 5://启动交互菜单
    		switch (key_code){
            	case -7:
            		// Ends the loop in run on its next check; the player is closed here because
            		// exitApp does not close it.
            		this.exitRequested = true;
            		closePlayer();
            		break;
            	default:
            		// With all four load steps already done, go straight to the menu through the
            		// state 10 transition.
            		if(progress>=4){
            			previousState=5;
            			screenState=10;
            			nextState=60;
            	    	this.frameCount=0;
            		}else{
            			// Otherwise loading runs on its own thread so key input still reaches
            			// state 90 while it works.
            			levelLoader=new LevelLoader(midlet,"/game.png");
            			Thread thread3=new Thread(){
            				public synchronized void run() {
				                // Perform level loading
				                try {
					                final int resource_id = 1; // first resource
					                
					                // Each pass loads step 1+progress, so a run that stopped
					                // partway resumes where it left off: with progress 2 saved,
					                // the next call loads step 3.
					                while( (GameCanvas.this.progress < 4) && 
					                    !GameCanvas.this.loadCancelled ) {
					                    // Load current (level) resource
					                    if( !GameCanvas.this.levelLoader.load(
					                        resource_id + GameCanvas.this.progress, true) )
					                        throw new Exception();
					                    
					                    // Progress status variable
					                    GameCanvas.this.progress++;  
					                    // Saving after every step keeps the count if the app
					                    // closes midway; readWriteRecord replaces the "sms" store
					                    // with the single progress byte.
					                    saveProgress();
					                }
					            } catch(Exception e) {  }
				                
				                // Did loading fail or was it cancelled?
				                if( GameCanvas.this.loadCancelled ) {
				                    // Cancel and failure both return to the start screen; only a
				                    // count of 4 leads on to the menu.
				                    GameCanvas.this.screenState=5;
				                }else if(progress >= 4){
				                	GameCanvas.this.previousState=5;
				                	GameCanvas.this.screenState=10;
				                	GameCanvas.this.nextState=60;
				                	GameCanvas.this.frameCount=0;
				                }else
				                	GameCanvas.this.screenState=5;
            				}
            			};
	        			// State 90 is set before the thread starts, so its answer is not overwritten.
	        			this.screenState=90;
	        			frameCount=0;
	        			thread3.start();
            		}
        	}
    		break;
    	case 10:
    		break;
    	case 20://导航交互
    		switch (key_code){
	          	// Either soft key, the centre key or 5 closes the instructions; the game images
	          	// are already loaded, so play starts at once.
	          	case -7:
    	        case KEY_NUM5: 
    	        case -6:
    	        case -5:
    	        	this.screenState=30;
    	        	break;
    		}
    		break;
    	case 30://游戏交互
    		switch (key_code){
	          	// Right soft key pauses; run has no case for state 70, so the clock stops.
	          	case -7:
	          		this.screenState=70;//进入中断状态
	          		break;
	          	// Left soft key goes to the menu but keeps the board: resumeAvailable makes
	          	// unloadGameImages keep grid and the menu offer continue.
	          	case -6:
	          		this.resumeAvailable=true;
	          		this.previousState=30;
	    			this.screenState=10;
	    			this.nextState=60;
	          		break;
    	        // In tool mode the row stays put but the wrap checks still run. The limits follow
    	        // the board shape: columns 0..5 use all 12 rows, columns 6..8 only rows 5..11 and
    	        // column 9 only rows 7..11, so moving up from a column's top usable row jumps to
    	        // row 11.
    	        case -1://上
    	        case KEY_NUM2:
    	        	if(!this.toolMode)
    	        		this.cursorRow--;
    	        	if(this.cursorCol<6){
        	        	if (this.cursorRow < 0) {
        	        		this.cursorRow = this.grid.length - 1;
        	        	}
    	        	}else if(this.cursorCol<9){
        	        	if (this.cursorRow < 5) {
        	        		this.cursorRow = this.grid.length - 1;
        	        	}
    	        	}else{
        	        	if (this.cursorRow < 7) {
        	        		this.cursorRow = this.grid.length - 1;
        	        	}
    	        	}
    	        	break;
    	        // Moving down past row 11 wraps to the column's first usable row: 0, 5 or 7 by the
    	        // same column bands.
    	        case -2://下
    	        case KEY_NUM8:
    	        	if(!this.toolMode)
    	        		this.cursorRow++;
    	        	if(this.cursorCol<6){
        	        	if (this.cursorRow > this.grid.length - 1) {
        	        		this.cursorRow = 0;
        	        	}
    	        	}else if(this.cursorCol<9){
        	        	if (this.cursorRow > this.grid.length - 1) {
        	        		this.cursorRow = 5;
        	        	}
    	        	}else{
        	        	if (this.cursorRow > this.grid.length - 1) {
        	        		this.cursorRow = 7;
        	        	}
    	        	}
            		break;
    	        // In tool mode left and right move selectedTool instead, and updateBlink wraps it
    	        // on the next tick. Row bands: rows 7..11 use columns 0..9, rows 5..6 stop at
    	        // column 8 and rows 0..4 at column 5, so a left wrap goes to 9, 8 or 5.
    	        case -3://左
    	        case KEY_NUM4:
    	        	if(!this.toolMode)
    	        		this.cursorCol--;
    	        	else
    	        		this.selectedTool--;
    	        	if(this.cursorRow>6){
    	        		if (this.cursorCol < 0) {
            	        	this.cursorCol = this.grid[this.cursorRow].length - 1;
            	        }
    	        	}else if(this.cursorRow>4){
    	        		if (this.cursorCol < 0) {
    	        			this.cursorCol = this.grid[this.cursorRow].length - 2;
    	        		}
    	        	}else{
    	        		if(this.cursorCol<0){
    	        			this.cursorCol=5;
    	        		}
	    	        }
            	break;
    	        // Moving right past column 9, 8 or 5 (by the same row bands) wraps to column 0.
    	        case -4://右
    	        case KEY_NUM6:
    	        	if(!this.toolMode)
    	        		this.cursorCol++;
    	        	else
    	        		this.selectedTool++;
    	        	
    	        	if(this.cursorRow>6){
        	        	if (this.cursorCol > this.grid[this.cursorRow].length-1) {
        	        		this.cursorCol = 0;
        	        	}
    	        	}else if(this.cursorRow>4){
    	        		if (this.cursorCol > this.grid[this.cursorRow].length-2) {
            	        	this.cursorCol = 0;
            	        }
    	        	}else{
    	        		if(this.cursorCol>5){
    	        			this.cursorCol = 0;
    	        		}
    	        	}
	        	break;
    	        // Key 1 switches the direction keys between the board cursor and the item bar.
    	        case KEY_NUM1:
    	        	this.toolMode=!this.toolMode;
    	        	break;
    	        case -5:
    	        case KEY_NUM5:
    	        	// Rotation goes up by one and wraps by type: straights 0,1,0..., corners and
    	        	// junctions 0..3. startMusic plays the game track again when sound is on and
    	        	// the player is prefetched.
    	        	if(!this.toolMode){
    	        		this.startMusic();
    	        		this.grid[this.cursorRow][this.cursorCol][1]= this.grid[this.cursorRow][this.cursorCol][1]+1;
    	        		switch(this.grid[this.cursorRow][this.cursorCol][0]){
    	        		case 0:
        	        		if(this.grid[this.cursorRow][this.cursorCol][1]>1)
        	        			this.grid[this.cursorRow][this.cursorCol][1]=0;
        	        		break;
    	        		case 1:
    	        		case 2:
    	        			if(this.grid[this.cursorRow][this.cursorCol][1]>3)
    	        				this.grid[this.cursorRow][this.cursorCol][1]=0;
    	        			break;
    	        		default:
    	        			break;
    	        		}
    	        	}else
    	        		useTool();
            		break;
    		}
    		break;
    	case 40://游戏结束
    		switch (key_code){
	          	// Setting frameCount to 40 makes the next tick of run leave the game-over screen.
	          	case -5:
	          	case KEY_NUM5: 
	          	case -6:
	          		this.frameCount=40;
	          		break;
    		}
    		break;
    	case 45://结局对话显示
    		switch (key_code){
	          	case -5:
	          	case KEY_NUM5: 
	          	case -6:
	          		// Each confirm shows the next dialogue line; after the last one the stage
	          		// advances, bestStage may rise and the bonus is added before the tally screen.
	          		this.textPage++;
	          		if(this.textPage>=this.storyTexts[chapter][stage].length){
	          			this.textPage=0;
	          			this.animCount=0;
	          			this.frameCount=0;
	          			
	          			this.stage++;
	          			// E.g. finishing chapter 0 stage 2 makes stage 3, giving 0*3+3 = 3, which
	          			// unlocks chapter 1 in the chapter menu; it is saved only when it grows.
	          			if(this.bestStage<(this.chapter*3+this.stage)){
	          				this.bestStage=this.chapter*3+this.stage;
	          				saveBest();
	          			}
	          			this.score+=this.stageBonus;
	    	        	// previousState 45 makes the transition unload the game images; checkPath
	    	        	// already cleared resumeAvailable, so grid is dropped too.
	    	        	this.previousState=45;
	    				this.screenState=10;
	    				this.nextState=52;
	          		}
	        	break;
    		}
    		break;
    	case 50://胜利画面
    		switch (key_code){
	          	case -5:
	          	case KEY_NUM5: 
	          	case -6:
	          		// Setting frameCount to 20 makes the next tick leave the win screen for the
	          		// chapter picture.
	          		this.frameCount=20;
	          		break;
    		}
    		break;
    	case 52:
    		switch (key_code){
	          	case -5:
	          	case KEY_NUM5: 
	          	case -6:
	          		// Skips the tally by adding all remaining whole seconds at once: timeLeft 1234
	          		// adds 123*10 = 1230, the same as run's tick-by-tick drain, and run then sees
	          		// timeLeft 0 and moves on.
	          		this.score+=(this.timeLeft/10)*10;
	          		this.timeLeft=0;
	          		break;
    		}
    		break;
    	case 55:
    		switch (key_code){
	          	case -5:
	          	case KEY_NUM5: 
	          	case -6:
	          		// Setting frameCount to 50 makes the next tick leave the chapter picture.
	          		this.frameCount=50;
	          		break;
    		}
    		break;
    	case 60:
    		switch(this.menuPage){
    		case 0:
    			switch (key_code) {
    			// Up and left both go to the previous entry; without a saved board entry 0 is
    			// skipped, so 1 wraps to 6.
    			case -3:
    			case -1:
    			case KEY_NUM4:
    			case KEY_NUM2://上:参数自减
        			this.menuIndex=this.menuIndex-1;
    				if(this.resumeAvailable){
    					if(this.menuIndex<0)
    						this.menuIndex=6;
    				}else{
    					if(this.menuIndex<1)
    						this.menuIndex=6;
    				}
    				break;
    			case -4:
    			case -2:
    			case KEY_NUM8:
    			case KEY_NUM6://下:参数自增
        			// Down and right go to the next entry, wrapping 6 to 0, or to 1 without a
        			// saved board.
        			this.menuIndex=this.menuIndex+1;
    				if(this.resumeAvailable){
    					if(this.menuIndex>6)
    						this.menuIndex=0;
    				}else{
    					if(this.menuIndex>6)
    						this.menuIndex=1;
    				}
    				break;
    			case -5:
    			case KEY_NUM5:
    			case -6:
    				switch(this.menuIndex){
    				
    				// Continue reloads the game images; loadGameImages leaves grid, timer and
    				// items alone because resumeAvailable is still true.
    				case 0://继续游戏
    					this.previousState=60;
    	    			this.screenState=10;
    	    			this.nextState=30;
    					break;
    				case 1://新游戏
    					// New game drops any saved board and the score and goes through the
    					// instructions screen (state 20) before play.
    					this.resumeAvailable=false;
    					this.chapter=0;
						this.stage=0;
    					
    					this.score=0;
    					this.previousState=60;
    	    			this.screenState=10;
    	    			this.nextState=20;
    					break;
    				case 2://关卡选择
    					// paint computes menuLimit for this page, and the wrap checks in the
    					// chapter case below use it.
    					this.menuPage=1;
    					this.chapter=0;
    					break;
    				case 3://选项设定
    					this.menuPage=2;
    					break;
    				case 4://排行榜
    					this.menuPage=3;
    					break;
    				case 5://帮助说明
    					this.menuPage=4;
    					break;
    				case 6://退出游戏
    					// Closes the player and ends the run loop, which then calls exitApp.
    					closePlayer();
    					this.exitRequested=true;
    					break;
    				}
    				break;
    			}
    			break;
    		case 1:
				switch (key_code) {
				case -1:
				case KEY_NUM2://上:参数自减
					// The chapter wraps within 0..menuLimit, so locked chapters cannot be chosen.
					this.chapter=this.chapter-1;
					if(this.chapter<0)
						this.chapter=this.menuLimit;
					break;
				case -2:
				case KEY_NUM8://下:参数自增
					this.chapter=this.chapter+1;
					if(this.chapter>this.menuLimit)
						this.chapter=0;
					break;
				case -7://返回上级菜单
					this.menuPage=0;
	    			break;
				case -5:
				case KEY_NUM5:
				case -6://确定
					// Confirm moves to stage choice for the chosen chapter, starting at stage 0.
					this.menuPage=5;
					this.stage=0;
	    			break;
				}
				break;
    		case 2:
    			switch(key_code){
    			case -1:
    			case -3:
    			case -2:
    			case -4:
    			case KEY_NUM2:
    			case KEY_NUM4:
    			case KEY_NUM8:
    			case KEY_NUM6:
    				// Any direction key flips the sound flag; confirm below then starts or stops
    				// the music to match.
    				this.soundOn=!this.soundOn;
    				break;
    			case -5:
    			case KEY_NUM5:
    			case -6://确定
    				if(this.soundOn)
    					this.startMusic();
    				else
    					this.stopMusic();
    				this.menuPage=0;
    				break;
    			case -7://返回上级菜单
    				this.menuPage=0;
    				break;
    			}
    			break;
    		case 3:
				switch (key_code) {
					case -7://返回上级菜单
						this.menuPage=0;
		    			break;
				}
				break;
    		case 4:
				switch (key_code) {
					case -1:
					case -3:
					case KEY_NUM4:
					case KEY_NUM2://上
						// Help pages wrap in both directions over all four pages.
						this.textPage--;
						if(this.textPage<0)
							this.textPage=this.helpTexts.length-1;
						break;
					case -2:
					case -4:
					case KEY_NUM8:
					case KEY_NUM6://下
						this.textPage++;
						if(this.textPage>this.helpTexts.length-1)
							this.textPage=0;
						break;
					case -7:
					case -6://确定
						this.menuPage=0;
						this.textPage=0;
		    			break;
				}
				break;
    		case 5:
				switch (key_code) {
					case -1:
					case KEY_NUM2://上:参数自减
						// The stage wraps within 0..menuLimit, so locked stages cannot be chosen.
						this.stage=this.stage-1;
						if(this.stage<0)
							this.stage=this.menuLimit;
						break;
					case -2:
					case KEY_NUM8://下:参数自增
						this.stage=this.stage+1;
						if(this.stage>this.menuLimit)
							this.stage=0;
						break;
					case -7://返回上级菜单
						// Back returns to chapter choice, restarting it at chapter 0.
						this.menuPage=1;
						this.chapter=0;
		    			break;
					case -5:
					case KEY_NUM5:
					case -6://确定
						this.resumeAvailable=false;//确保每次开始的时候都是从头开始
		    	    	// Stage select starts scoring from zero and goes straight to play, without
		    	    	// the instructions screen.
		    	    	this.score=0;
		    			this.previousState=60;
		    	    	this.screenState = 10;
		    			this.nextState=30;
		    			break;
					}
    			break;
    		}
    		break;

    	case 70:
    	    switch(key_code){
            	case -7:
            		// Right soft key resumes play; the clock starts again on the next tick.
            		screenState=30;
            		break;
        	}
    		break;
    	case 90:
    		switch(key_code){
            	case -7:
            		// Right soft key leaves the notice for the start screen.
            		screenState=5;
            		break;
        	}
    		break;
    	}
    }
    
    //* Keyboard event handling
    protected final void keyReleased(final int key_code) {
    	// Do nothing    
    }
    
    //* Update functions
    //* Blink update function
    private void updateBlink() {
    	//Cycle the animation frame
    	if (frameCount < 2) frameCount++;
    	else frameCount = 0;
    	
    	//Wrap the selected tool around
    	if (selectedTool < 0) selectedTool = 2;
    	// selectedTool is wrapped here rather than in keyPressed, so it is -1 or 3 only until the
    	// next tick; e.g. pressing left on item 0 gives -1, then 2.
    	if (selectedTool > 2) selectedTool = 0;
    }
    
    //* Check state function
    private void checkPath() {
    	//Reset goal triggers
    	goalReached[0] = false;
    	// Goals are recomputed from scratch each tick, so turning a pipe away from a goal unmarks
    	// it.
    	goalReached[1] = false;
    	goalReached[2] = false;
    	//从起点开始追踪管道
    	passedCells=new boolean[12][10];
    	// passedCells is fresh for every trace, so cells entered on earlier ticks do not block
    	// this one.
    	tracePath(startCell);
    	//Fail if any branch ended in a dead end
    	for(int i=0;i<this.pathQueue.size();i++){
    		// Each queued array is a branch's final {direction, column, row}; direction 0 marks a
    		// dead end, while a branch that left the board on the left keeps its direction, even
    		// at a row that is not a goal.
    		int[] path=(int[]) this.pathQueue.elementAt(i);
    		if(path[0]==0){
    			goalReached[0] = false;
    	    	goalReached[1] = false;
    	    	goalReached[2] = false;
    	    	break;
    		}
    	}
    	// The queue is emptied so the next tick starts with no branches.
    	this.pathQueue.removeAllElements();
    	// All three targets reached wins the stage. The state changes to 45 directly, with no
    	// transition, so the game images stay loaded for the dialogue; clearing resumeAvailable
    	// means the board is dropped afterwards.
    	if (goalReached[0] && goalReached[1] && goalReached[2]) {
    		resumeAvailable=false;
    		this.screenState=45;
    	}
    }

    
    /**
     * Moves one flow step for {direction, column, row}, direction 1 left, 2 up, 3 right, 4 down, 0
     * stopped, and returns a new array, leaving current unchanged. The cell at the given position
     * is the one being entered; its type and rotation choose the next cell and direction, or stop
     * the flow. A three-way junction forks: one outlet is traced to its end at once through
     * tracePath and the other continues in the returned array.
     */
    private int[] stepFlow(int[] current) {
    	int[] next ={current[0],current[1],current[2]};
    	// A branch sent off the board, or into a cell this tick's trace has passed, is a dead end.
    	if((next[2]>11) || (next[2]<0) || (next[1]>9) || passedCells[next[2]][next[1]])
    		next[0]=0;
    	else
    		passedCells[next[2]][next[1]]=true;
    	// The short-circuit order matters: rows and the right edge are checked before passedCells
    	// is indexed. Column -1 never reaches here, because tracePath handles it as the left-edge
    	// exit.
    	switch(next[0]){
    	// Moving left enters from the cell's right side. Straight rotation 0 is horizontal and 1
    	// vertical; corners join left-bottom (0), left-top (1), top-right (2) and right-bottom
    	// (3), so only 2 and 3 accept flow from the right.
    	case 1://Left
	    	switch(grid[next[2]][next[1]][0]){
	    	case 0://Straight piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0://Flat pipe
	        		next[1]--;
	        		break;
	        	case 1://Standing pipe
	        		next[0]=0;//Failure to move
	        		break;
	        	}
	    		break;
	    	case 1://Corner piece
	        	switch(grid[next[2]][next[1]][1]){
	        	// E.g. the first stage's entry cell (column 8, row 5) starts as corner rotation 0,
	        	// so the flow stops at once until the player turns it to 2 or 3.
	        	case 0:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 1:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 2:
	        		next[0]=2;//Turn up
	        		next[2]--;//Update the row
	        		break;
	        	case 3:
	        		next[0]=4;//Turn down
	        		next[2]++;//Update the row
	        		break;
	        	}
	    		break;
	    	// Each junction rotation lacks one side: 0 has no bottom, 1 no left, 2 no top and 3 no
	    	// right. Entering from the right, rotation 3 blocks; the others trace one outlet now
	    	// and continue along the other.
	    	case 2://Cross piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		// Rotation 0 opens left, right and up: the left outlet is traced now, still
	        		// with direction 1, and this call goes on upwards.
	        		int path_1[]={next[0],next[1],next[2]};
	        		path_1[1]--;//Update column
            		tracePath(path_1);
	        		next[0]=2;//Turn up
	        		next[2]--;//Update the row
	        		break;
	        	case 1:
	        		int path_2[]={next[0],next[1],next[2]};
	        		path_2[0]=4;//Branch down
	        		path_2[2]++;//Update the row
	        		tracePath(path_2);
	        		next[0]=2;//Turn up
	        		next[2]--;//Update the row
	        		break;
	        	case 2:
	        		int path_3[]={next[0],next[1],next[2]};
	        		path_3[1]--;//Update column
            		tracePath(path_3);
	        		next[0]=4;//Turn down
	        		next[2]++;//Update the row
	        		break;
	        	case 3:
	        		next[0]=0;//Failure to move
	        		break;
	        	}
	    		break;
	    	// Types 4, 5 and 6 have no openings, so flow entering a blocked, cleared, wind or nail
	    	// cell stops.
	    	default://Wind/nail
        		next[0]=0;//Failure to move
	    		break;
	    	}
    		break;
    	// Moving up enters from the bottom: vertical straights pass, corner 0 turns left, corner 3
    	// turns right, and junction 0 (no bottom) blocks.
    	case 2://Up
	    	switch(grid[next[2]][next[1]][0]){
	    	case 0://Straight piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0://Flat pipe
	        		next[0]=0;//Failure to move
	        		break;
	        	case 1://Standing pipe
	        		next[2]--;//Update the row
	        		break;
	        	}
	    		break;
	    	case 1://Corner piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		next[0]=1;//Turn left
	        		next[1]--;//Update column
	        		break;
	        	case 1:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 2:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 3:
	        		next[0]=3;//Turn right
	        		next[1]++;//Update column
	        		break;
	        	}
	    		break;
	    	case 2://Cross piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 1:
	        		int path_2[]={next[0],next[1],next[2]};	        		 
	        		path_2[2]--;//Update the row
            		tracePath(path_2);
	        		next[0]=3;//Turn right
	        		next[1]++;//Update column
	        		break;
	        	case 2:
	        		int path_3[]={next[0],next[1],next[2]};
	        		path_3[0]=1;//Branch left
	        		path_3[1]--;//Update column
            		tracePath(path_3);
	        		next[0]=3;//Turn right
	        		next[1]++;//Update column
	        		break;
	        	case 3:
	        		int path_5[]={next[0],next[1],next[2]};
	        		path_5[2]--;//Update the row    
            		tracePath(path_5);
	        		next[0]=1;//Turn left
	        		next[1]--;//Update column
	        		break;
	        	}
	    		break;
	    	default://Wind/nail
        		next[0]=0;//Failure to move
	    		break;
	    	}
    		break;
    	// Moving right enters from the left: horizontal straights pass, corner 0 turns down,
    	// corner 1 up, and junction 1 (no left) blocks.
    	case 3://Right
	    	switch(grid[next[2]][next[1]][0]){
	    	case 0://Straight piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0://Flat pipe
	        		next[1]++;//Update column
	        		break;
	        	case 1://Standing pipe
	        		next[0]=0;//Failure to move
	        		break;
	        	}
	    		break;
	    	case 1://Corner piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		next[0]=4;//Turn down
	        		next[2]++;//Update the row
	        		break;
	        	case 1:
	        		next[0]=2;//Turn up
	        		next[2]--;//Update the row
	        		break;
	        	case 2:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 3:
	        		next[0]=0;//Failure to move
	        		break;
	        	}
	    		break;
	    	case 2://Cross piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		int path_1[]={next[0],next[1],next[2]};
	        		path_1[1]++;//Update column
            		tracePath(path_1);
	        		next[0]=2;//Turn up
	        		next[2]--;//Update the row
	        		break;
	        	case 1:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 2:
	        		int path_3[]={next[0],next[1],next[2]};
	        		path_3[1]++;//Update column
            		tracePath(path_3);
	        		next[0]=4;//Turn down
	        		next[2]++;//Update the row
	        		break;
	        	case 3:
	        		int path_4[]={next[0],next[1],next[2]};
	        		path_4[0]=2;//Branch up
	        		path_4[2]--;//Update the row    
            		tracePath(path_4);
	        		next[0]=4;//Turn down
	        		next[2]++;//Update the row
	        		break;
	        	}
	    		break;
	    	default://Wind/nail
        		next[0]=0;//Failure to move
	    		break;
	    	}
    		break;
    	// Moving down enters from the top: vertical straights pass, corner 1 turns left, corner 2
    	// right, and junction 2 (no top) blocks.
    	case 4://Down
	    	switch(grid[next[2]][next[1]][0]){
	    	case 0://Straight piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0://Flat pipe
	        		next[0]=0;//Failure to move
	        		break;
	        	case 1://Standing pipe
	        		next[2]++;//Update the row
	        		break;
	        	}
	    		break;
	    	case 1://Corner piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 1:
	        		next[0]=1;//Turn left
	        		next[1]--;//Update column
	        		break;
	        	case 2:
	        		next[0]=3;//Turn right
	        		next[1]++;//Update column
	        		break;
	        	case 3:
	        		next[0]=0;//Failure to move
	        		break;
	        	}
	    		break;
	    	case 2://Cross piece
	        	switch(grid[next[2]][next[1]][1]){
	        	case 0:
	        		int path_1[]={next[0],next[1],next[2]};
	        		path_1[0]=1;//Branch left
	        		path_1[1]--;//Update column
            		tracePath(path_1);
	        		next[0]=3;//Turn right
	        		next[1]++;//Update column
	        		break;
	        	case 1:
	        		int path_2[]={next[0],next[1],next[2]};
	        		path_2[2]++;//Update the row    
            		tracePath(path_2);
	        		next[0]=3;//Turn right
	        		next[1]++;//Update column
	        		break;
	        	case 2:
	        		next[0]=0;//Failure to move
	        		break;
	        	case 3:
	        		int path_4[]={next[0],next[1],next[2]};
	        		path_4[2]++;//Update the row    
            		tracePath(path_4);
	        		next[0]=1;//Turn left
	        		next[1]--;//Update column
	        		break;
	        	}
	    		break;
	    	default://Wind/nail
        		next[0]=0;//Failure to move
	    		break;
	    	}
    		break;
    	// Direction 0 lands here, so a stopped or off-board branch is returned with direction 0.
    	default:
    		break;
    	}
    	return next;
    }
    
    /**
     * Follows one branch until it stops or leaves the left edge, then queues its final state;
     * junctions met on the way recurse into further tracePath calls, each queuing its own branch.
     */
    private void tracePath(int[] startPos) {
    	int[] path=startPos;
    	
    	while(path[0]!=0 ){
    		// Column -1 means the flow has left column 0 moving left, the board edge where the
    		// targets sit.
    		if(path[1]!=-1)
        		path=stepFlow(path);
    		else{
    			//Reached the left edge: mark the goal row
    			if(path[2]==this.goalRows[0])
    				this.goalReached[0] = true;
    			if(path[2]==this.goalRows[1])
    				this.goalReached[1] = true;
    			if(path[2]==this.goalRows[2])
    				this.goalReached[2] = true;
    			// The exit row is matched against every goal row; separate branches can mark
    			// different goals within one trace.
    			break;
    		}
    		
    	}
    	
    	// checkPath reads the queued final states to look for dead ends.
    	this.pathQueue.addElement(path);
    }
    
    private void useTool(){
    	switch(selectedTool){
    	case 0:
    		if(timeItemCount>0){
    			// 300 tenths adds 30 seconds, matching the item's hint text.
    			timeLeft=timeLeft+300;
    			timeItemCount--;
    		}
    		break;
    	case 1:
    		if(clearItemCount>0){
    			clearItemCount--;
    			clearPipes();
    			// Set after the first clearPipes so later uses draw from the second group of
    			// seven entries.
    			pipesCleared=true;
    		}
    		break;
    	case 2:
    		if(solutionItemCount>0){
    			solutionItemCount--;
    			// drawSolution shows the solution while this is set and clears it itself after 30
    			// painted frames.
    			showingSolution=true;
    		}
    		break;
    	}

    }
    /**
     * Removes two pipes listed in clearableCells by setting their type to 4. Type 4 is never drawn
     * and stepFlow treats it as a dead end. Entries are {column, row}. The first use picks two
     * different entries from 0..6. Once pipesCleared is set, later uses pick from 7..13, so
     * clearableCells needs at least 14 entries for a second use.
     */
    private void clearPipes() {

    	int[] picks=new int[2];
    	// random.nextInt() % 7 lies in -6..6, so Math.abs gives 0..6; e.g. a value with remainder
    	// -6 becomes 6.
    	picks[0]=Math.abs(random.nextInt()%7);
    	// The second pick is drawn again until it differs, so two distinct entries are cleared.
    	do{
    		picks[1]=Math.abs(random.nextInt()%7);
    	}while(picks[1]==picks[0]);
    	
    	// After the first use, both picks move to entries 7..13.
    	if(pipesCleared){
    		picks[0]+=7;
    		picks[1]+=7;
    	}
    	
    	// Entries are {column, row}, so index 1 selects the grid row and index 0 the column.
    	grid[clearableCells[picks[0]][1]][clearableCells[picks[0]][0]][0]=4;
    	grid[clearableCells[picks[1]][1]][clearableCells[picks[1]][0]][0]=4;
	
	}
    
    //* Threaded run function
	public final void run() {
		//* Loop until exit is requested
        while (!exitRequested) {
	        // timers[1] holds the tick start and timers[0] the elapsed time used for pacing.
	        long[] timers = new long[2];
            timers[1] = System.currentTimeMillis();
			
            switch (screenState) {
            // Start screen: frameCount runs 0..60 and drives the blinking prompt.
            case 5:
                if (frameCount < 60) {
					frameCount++;
				} else {
					frameCount = 0;
				}
                break;
			// Transition: first release what the screen in previousState held, then load what
			// nextState needs and switch screenState. Both run on this thread while paint shows
			// the loading dots.
			case 10:
				//释放上一个界面的资源
				switch (this.previousState) {
				case 5:
					unloadMenuImages();
					break;
				// Leaving play frees the game images; grid survives only while resumeAvailable is
				// set.
				case 30:
					unloadGameImages();
					break;
				case 40:
					closePlayer();
					this.overImage = null;
					this.repaintCount++;
					repaint();
					break;
				case 45:
					unloadGameImages();
					break;
				case 50:
					this.winImage = null;
					this.repaintCount++;
					repaint();
					break;
				case 52:
					closePlayer();
					this.helpImage = null;
					this.repaintCount++;
					repaint();
					break;
				case 55:
					closePlayer();
					this.picImage = null;
					this.repaintCount++;
					repaint();
					break;
				case 60:
					unloadHelpImages();
					break;
				// Back from name entry: the canvas is made current again and the form objects are
				// dropped.
				case 80:
					midlet.display.setCurrent(this);
					this.nameForm = null;
					this.nameField = null;
					this.okCommand = null;
					this.backCommand = null;
					break;
				}
				//加载下一个界面的资源
				switch (this.nextState) {
				// New game: the instructions screen (20) is drawn over the freshly loaded board.
				case 20:
					loadGameImages();
					this.screenState = 20;
					break;
				case 30:
					loadGameImages();
					this.screenState = 30;
					break;
				case 40:
					try {
						this.overImage = Image.createImage("/over.png");
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					playTrack(3);
					startMusic();
					this.screenState = 40;
					break;
				case 45:
					this.animCount = 0;
					break;
				case 50:
					try {
						this.winImage = Image.createImage("/win.png");
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					playTrack(2);
					startMusic();
					this.screenState = 50;
					break;
				// The tally screen reuses help.png as its background.
				case 52:
					try {
						this.helpImage = Image.createImage("/help.png");
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					playTrack(2);
					startMusic();
					this.screenState = 52;
					break;
				case 55:
					try {
						// The chapter picture is pic1..pic3 for chapter 0..2.
						switch (chapter) {
						case 0:
							this.picImage = Image.createImage("/pic1.png");
							break;
						case 1:
							this.picImage = Image.createImage("/pic2.png");
							break;
						case 2:
							this.picImage = Image.createImage("/pic3.png");
							break;
						}
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
					this.screenState = 55;
					break;
				case 60:
					loadHelpImages();
					startMusic();
					this.screenState = 60;
					this.menuPage = 0;
					// Highlight continue when a saved board exists, otherwise new game.
					if (this.resumeAvailable)
						this.menuIndex = 0;
					else
						this.menuIndex = 1;
					break;
				// The name field is prefilled with AAAA and limited to 4 characters; the form
				// replaces the canvas on screen and commandAction handles its two buttons.
				case 80:
					//输入名字窗体
					this.nameForm = new Form("请输入姓名");
					this.nameField = new TextField("请输入姓名", "AAAA", 4, TextField.ANY);
					this.okCommand = new Command("确定", Command.OK, 1);
					this.backCommand = new Command("返回", Command.CANCEL, 1);
					this.nameForm.append(this.nameField);
					this.nameForm.addCommand(this.okCommand);
					this.nameForm.addCommand(this.backCommand);
					this.nameForm.setCommandListener(this);
					this.screenState = 80;
					midlet.display.setCurrent(this.nameForm);
					break;
				}
				// repaintCount restarts so the next transition's dots begin from three.
				this.repaintCount = 0;
				break;
			case 30:
				// One tenth of a second per roughly 100 ms tick; going below 0 ends the stage with
				// game over.
				timeLeft--;
				if (timeLeft < 0) {
	        		frameCount=0;
					this.previousState=30;
					this.screenState=10;
					this.nextState=40;
				}
				// Blink frame and item wrap first, then the win check, which may switch straight
				// to state 45.
				updateBlink();
				checkPath();
				break;
			case 40:
				frameCount=frameCount+1;
				// After 40 ticks (about 4 s), or at once after a key, a positive score leads to
				// name entry; otherwise the game returns to the menu with the saved board
				// discarded.
				if(frameCount>=40){
					if (this.score>0){
						this.previousState=40;
						this.screenState=10;
						this.nextState=80;
					}else{
						resumeAvailable=false;//失败后默认的状态为从头开始
						this.previousState=40;
						this.screenState=10;
						this.nextState=60;
					}
				}
				break;
			case 45:
				// frameCount cycles 0..2 to animate reached goal markers; animCount drives
				// drawGirl.
				if(this.frameCount<2)
					this.frameCount+=1;
				else
					this.frameCount= 0;
				
				this.animCount+=1;
				// Wrapping back to 20 rather than 0 keeps drawGirl's final image once it has
				// appeared.
				if (this.animCount >= 200) this.animCount = 20;
				break;
			case 50:
				frameCount=frameCount+1;
				// After 20 ticks (about 2 s), or at once after a key, the chapter picture follows.
				if(frameCount>=20){
		        	this.frameCount=0;
					this.previousState=50;
					this.screenState=10;
					this.nextState=55;
				}
				break;
			case 52:
				// Each tick turns one second (10 tenths) of leftover time into 10 points; below
				// one second the tally ends, and stage 3 leads to the win screen, otherwise to the
				// next stage.
				if(timeLeft>=10){
					timeLeft=timeLeft-10;
					score=score+10;
				}else{
					if(stage>=3){
						this.previousState=52;
						this.screenState=10;
						this.nextState=50;
					}else{
						this.previousState=52;
						this.screenState=10;
						this.nextState=30;
					}
				}
				break;
			case 55:
				frameCount=frameCount+1;
				// After 50 ticks the next chapter begins at stage 0; past chapter 2 every chapter
				// is done and name entry follows.
				if(frameCount>=50){
		        	this.frameCount=0;
		        	this.stage=0;
		        	chapter++;
		        	if(chapter>2){
		        		this.previousState=55;
    				this.screenState=10;
    				this.nextState=80;
		        	}else{
					this.previousState=55;
    				this.screenState=10;
    				this.nextState=30;
		        	}

				}
				break;
			case 60:
				frameCount=frameCount+1;
				// frameCount runs 0..119 here; drawMainMenu only uses it modulo 3.
				if(frameCount==120)
					frameCount=0;
				break;
			}
            
            repaint();//对屏幕画图
            
            // Sleep only for what is left of the 100 ms tick: a tick whose work took 30 ms sleeps
            // 70 ms, and one that took 100 ms or more does not sleep.
            timers[0] = System.currentTimeMillis() - timers[1];
            if (timers[0] < 100) {
				try {
					Thread.sleep(100 - timers[0]);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
        }
        // Reached once exitRequested is set.
        exitApp();
    }
	
	//* 存最高关卡
	private void saveBest(){
        try {
            // The "level" store holds one record, id 1, with bestStage as a 4-byte int; the first
            // save adds it and later saves overwrite it.
            recordStore = RecordStore.openRecordStore("level", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            daos.writeInt(bestStage);
            byte[] data = baos.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            daos.close();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        recordStore = null;
	}
	//* 取最高关卡
	private void loadBest(){
		try {
		recordStore = RecordStore.openRecordStore("level", true);
	    	// An empty store means no stage finished yet; read failures are printed and leave
	    	// bestStage as it was.
	    	if(recordStore.getNumRecords()==0)
	    		this.bestStage=0;
	    	else{
	    		byte[] b = recordStore.getRecord(1);
	    		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
	    		this.bestStage=dis.readInt();
		    	dis.close();
	    	}
	    	recordStore.closeRecordStore();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		recordStore = null;
	}
	
	//* 绘制排行榜函数
	private void drawRanking(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		g.setColor(16777215);
        // Ten rows 20 pixels apart, each with the place, the name at x 65 and the score at x 120;
        // records must hold at least ten names and scores.
        for (int i = 0; i < 10; i++) {
            g.drawString((i + 1) + "", 15, 10 + i * 20, 0);
            g.drawString(records.names[i], 65, 10 + i * 20, 0);
            g.drawString("" + records.scores[i], 120, 10 + i * 20, 0);
        }
	}
	

	/**
	 * 输入名字确定
	 */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String name = nameField.getString();
            // OK with an empty or all-space name is ignored and the form stays up.
            if (name.trim().length() <= 0) {
                return;
            }
            // Removing both commands and showing a wait line stops a second press while the
            // ranking is written.
            nameForm.removeCommand(okCommand);
            nameForm.removeCommand(backCommand);
            nameForm.append("请稍候!");

            //保存排名
            RankingRecords r = new RankingRecords();
            r.add(name, score);
            r.save();
            r.close();

            resumeAvailable=false;
            this.previousState=80;
    		this.screenState=10;
    		this.nextState=60;			
        }
        //返回
        else if (command == backCommand) {
            // Back leaves the score out of the ranking and returns to the menu with no saved
            // board.
            resumeAvailable=false;
            this.previousState=80;
    		this.screenState=10;
    		this.nextState=60;			
        }
    }
    
    /**
     * Starts the player only when sound is on and it is in PREFETCHED state, which holds after
     * playTrack and after stopMusic; a player already playing is left alone.
     */
    private void startMusic(){
    	if(!soundOn )
    		return;
    	if(player != null){
        	if (player.getState() == Player.PREFETCHED) {
                try {
                	player.start();
                } catch (MediaException me) {
                    me.printStackTrace();
                }
            }
    	}
    }
    /**
     * Stops a playing track and rewinds it, so the next startMusic plays it from the start.
     */
    private void stopMusic(){
    	if(player != null){
        	if (player.getState() == Player.STARTED) {
                try {
                	player.stop();
                	player.setMediaTime(0);
                } catch (MediaException me) {
                    me.printStackTrace();
                }
            }
    	}
    }
    
    /**
     * Maps 0..3 to the menu, game, win and game-over MIDI resources, then creates, realizes and
     * prefetches a player without starting it.
     */
    private void playTrack(int trackSelector) {
    	String filename = "";
        switch (trackSelector) {
        case 0: // menu
        	filename = "/menu.mid";
            break;
        case 1: // game
        	filename = "/zhuan.mid";
            break;
        case 2: // win
        	filename = "/win.mid";
        	break;
        case 3: // over
        	filename = "/over.mid";
        	break;
        }
        InputStream inp = getClass().getResourceAsStream(filename);
        try {
	        player = Manager.createPlayer(inp, "audio/midi");
	        player.realize();
	        player.prefetch();
	        // The menu track loops without end (-1); the others play once.
	        if (trackSelector == 0)
	        	player.setLoopCount(-1);
	        else
	        	player.setLoopCount(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 关闭播放器 
     */
    private void closePlayer(){
        // Does nothing when no player exists; after closing, player is null until the next
        // playTrack.
        if (player == null) return;
    	player.close();
        player = null;
    }
    
    /** Read game progress into the progress variable */
    private synchronized void loadProgress() {
        // progress takes the first byte of record 1 in "sms"; with no record it keeps its current
        // value.
        byte[] data = null;
        if( (data = readWriteRecord(true, null, "sms")) != null )
            this.progress = data[0];
    }
    
    /** Store game progress from progress variable */
    public synchronized void saveProgress() {
        // Synchronized like loadProgress, since the loading thread calls it after each step.
        readWriteRecord(false, new byte[] { this.progress }, "sms");
    }
    
    /** Reads the first record of the store when read is true, otherwise replaces the store with data */
    private static byte[] readWriteRecord(boolean read, byte[] data, String storeName) {
        // In write mode the store is deleted first, so it reopens empty and data becomes record 1
        // through addRecord. All record-store exceptions are swallowed, and read mode returns null
        // when the store is empty or cannot be read.
        byte[] result = null;
        // Writing null data is refused before the store is touched.
        if (data == null && !read)
            return null;
        if (!read) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) { }
        }
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                if (!read)
                    store.addRecord(data, 0, data.length);
            } else if (read) {
                result = store.getRecord(1);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) { }
        return result;
    }

}//end GameCanvas
