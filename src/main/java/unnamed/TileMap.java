/*
 * Loads a tile map scene from a binary resource into static tile-id and tile-type grids plus a
 * list of level objects, then serves collision tests, camera movement, screen shake, screen flash
 * and drawing for it. resolveMovement trims a sprite's speed pixel by pixel against blocking tile
 * types before moving it, X first and then Y. followTarget eases the static camera toward a target
 * and hands the result to clampCamera, which only moves an axis after enableFollow has been
 * called. render draws the tiles in view, then the flash, then in-range sprites grouped by layer
 * and sorted by Y. updateShake and tickFlash advance their effect by one step per call.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;
import main.GameCanvas;

public final class TileMap
{

    /**
     * Static, so every TileMap shares one camera; the constructor resets both to 0, and
     * clampCamera keeps them inside the map once following is on.
     */
    public static int cameraX = Game.screenWidth,//摄像机的X坐标
    cameraY = Game.screenHeight;//摄像机的Y坐标

   /*摄像机的视窗的宽度*/
    public static final int viewWidth = Game.originX;
     /*摄像机的视窗的高度*/
    public static final int viewHeight = Game.originY;
    /*地图像素宽度*/
    private int PixelWidth;
    /*地图像素高度*/
    private int PixelHeight;
   /*图块的宽度（以象素为单位）*/
    public int tileWidth; 
    /*图块的高度（以象素为单位）*/
    public int tileHeight;
    /*图块尺寸所移位数*/
    private int tileShift;
    /*地图的列数*/    
    public int cols;
    /*地图的行数*/    
    public int rows; 
    
    /*保存地图中图块的内码*/
    private static int [][]tileIds; 
    /*保存地图中图块的类型*/
    private static byte [][]tileTypes;    
    /*地图图片集*/     
    public static Image[] tileImages;
    /**
     * 地图上的物体
     */
    public static LevelObject[] objects;
    /**
     * 地图上物体的名称
     */
    public static String[] objectNames;
    /**
     * 画面特效震动停止标记
     */
    public static boolean shakeStopped=false;
    /**
     *  画面特效震动启动标记
     */
    public static boolean shaking;
    /** 当前抖动的振幅 */
    private byte shakeAmplitude;
    /** 当前的抖动偏移量 */
    public static byte shakeOffset;
    /** 抖动状态的帧数 */
    private byte shakeFrames;
    /** 当前是抖动还是松弛标记 */
    private boolean shakeActive;
    /**
     * Both start false; clampCamera leaves an axis of the camera where it is until enableFollow
     * sets these.
     */
    private boolean followX;
    private boolean followY;
    private static boolean debugFlag=false;
    /**
     * Rebuilt on every render call as five arrays indexed by sprite layer, so a layer outside 0 to
     * 4 cannot be bucketed.
     */
    private Sprite objectBuckets[][];
    /**
     * 方格的位、层属性所用位(2^0)
     */
    private int bvFlag1=1;
    /**
     * 方格的位、层属性所用位(2^1)
     */
    private int bvFlag2=2;
    /**
     * 方格的位、层属性所用位(2^2)
     */
    private int bvFlag3=4;
    /**
     * 方格的位、层属性所用位(2^3)
     */
    private int bvFlag4=8;
    /**
     * 方格的位、层属性所用位(2^4)
     */
    private int bvFlag5=16;//方格的位、层属性所用位(2^x)
    
    /**
     * 屏幕画面闪烁颜色
     */
    private int flashColor;
    /**
     * 闪烁间隔帧数
     */
    private int flashTimer;
   
     /**
      *地图构造器
      *  @param mapId 地图编号
      */
    public TileMap(int mapId) 
    {     
       
        // Reset before loading because the camera fields are static and would otherwise keep the
        // previous map's position.
        cameraX=0;//设置摄像机的X坐标
        cameraY=0;//设置摄像机的Y坐标      
        // Fills tileIds, tileTypes and objects; it has to run before buildObjectNames, which walks
        // objects.
        loadScene("map"+mapId);
        // Starts with one null slot, which buildObjectNames treats as the empty list and fills
        // with the first name.
        objectNames=new String[1];
        buildObjectNames();
        Sprite.init();
        Collision2.scale=100;
    }
    /**
     * Collects each distinct object name once, in first-seen order, comparing with equals and
     * growing the array by one per new name; for objects named A, B, A the result is {A, B}.
     */
    private void buildObjectNames()
    {
        boolean bExist=false;
        for(int i=0;i<objects.length;i++)
        {
            // First object: fill the initial null slot instead of growing the array.
            if((objectNames.length==1)&&(objectNames[0]==null))
            {
                objectNames[0]=objects[i].name;
                continue;
            }
            String objName=objects[i].name;
            bExist=false;
            for(int j=0;j<objectNames.length;j++)
            {
                if(objectNames[j].equals(objName))
                {
                    bExist=true;
                    break;// 在名称列表里发现
                }
            }
            if(!bExist)// 如果此物体名称没有, 就加一个
            {
                objectNames=Collision2.grow(objectNames, objectNames.length, 1);//增加一个空间
                objectNames[objectNames.length-1] = objects[i].name;//设置最大空间的内容
            }
            
        }
    }
    /**
     * Counts right shifts until the value reaches 1, giving floor(log2 n): 16 gives 4 and 24 also
     * gives 4. n must be positive; for 0 or a negative value k never becomes 1 and the loop does
     * not end.
     */
    private static int log2(int n) 
    {
   		int count = 0;
		int k = n;
		while(k != 1) 
                {
			k = (k >> 1);
			count++;
		}
        return count;
    }
    
	
   /** 
    *加载场景
    *@param  filename  根据场景序号 ,确定资源
    *@return void
    */
   private void loadScene(String filename)
   {    
  	
   //获取地图相关信息
   DataInputStream dataInputStream=null;
   try
   	{
		// Header order is pixel height, pixel width, rows and cols as shorts with tile height and
		// width as bytes in between, read big-endian by DataInputStream; the read order must match
		// the file exactly.
		dataInputStream=new DataInputStream(GameCanvas.openResource(getClass(),"/scene/"+filename+".bin"));
		PixelHeight=dataInputStream.readShort();
		PixelWidth=dataInputStream.readShort();
		tileHeight=dataInputStream.readByte();
		tileWidth=dataInputStream.readByte();
		rows=dataInputStream.readShort();
		cols=dataInputStream.readShort();
		
        // Only tileHeight sets the shift, and it is used for both axes, so tiles are taken as
        // square powers of two: 16-pixel tiles give shift 4 and pixel x falls in column x >> 4.
        tileShift=log2(tileHeight);
        tileIds=new int[rows][cols];
        tileTypes=new byte[rows][cols];
		
        for(int i=0;i<rows;i++)
        {
            for(int j=0;j<cols;j++)
            {          	
                // One signed short per cell, row by row; -1 marks an empty cell, the low byte is
                // the image index used by render, and higher bits carry flip and type flags.
                tileIds[i][j]=dataInputStream.readShort();
                /*
                *根据图块内码的标志位(1024、2048、4096、8192)确定图块类型
                */
                if(tileIds[i][j]==-1)
                {
                    tileTypes[i][j]=-1;
                }
                else
                {
                    // The first flag found in the order 1024, 2048, 4096, 8192 decides the type,
                    // so id 0x0C05 (1024 and 2048 both set) gets type 0. Types 0 and 1 are the
                    // ones blockedX and blockedY treat as solid.
                    if ((tileIds[i][j] & 1024) != 0)
                    {
                        tileTypes[i][j] = 0;
                    }
                    else if ((tileIds[i][j] & 2048) != 0)
                    {
                        tileTypes[i][j] = 1;
                    }
                    else if ((tileIds[i][j] & 4096) != 0)
                    {
                        tileTypes[i][j] = 2;
                    }
                    else if ((tileIds[i][j] & 8192) != 0)
                    {
                        tileTypes[i][j] = 3;
                    }
                    else
                    {
                        // No type flag set: treated the same as an empty cell.
                        tileTypes[i][j] = -1;
                    }
                }
            }
        }
        
        //场景物体设置区
        short objectCount=dataInputStream.readShort();
        objects=new LevelObject[objectCount];
        for(int i=0;i<objectCount;i++)
        {
            // Java evaluates arguments left to right, so each record is read in stream order: a
            // UTF name, two bytes, six shorts, two bytes.
            objects[i]=new LevelObject(this,dataInputStream.readUTF(),dataInputStream.readByte(),dataInputStream.readByte(),dataInputStream.readShort(),dataInputStream.readShort(),dataInputStream.readShort(),dataInputStream.readShort(),dataInputStream.readShort(),dataInputStream.readShort(),dataInputStream.readByte(),dataInputStream.readByte());
        }
		dataInputStream.close();
  	}catch(Exception e)
   	{
   		// A failed read is only printed, so fields not yet read keep their previous or default
   		// values.
   		e.printStackTrace();
   	}
   }
  
   /**
   * 获得x、y处的图块类型
   * @param x,y  在地图上的位置
   * @return int  
   */
   public final  int tilePixelTy(int x,int y)
   {
       // Pixel to tile by shifting: with shift 4, pixel (40, 70) is column 2, row 4.
       int tx= x >> tileShift;
       int ty= y >> tileShift;
       if( ty < 0 || ty > rows -1 || tx < 0 || tx > cols -1 )
       {
            // Positions outside the grid, including negative ones, return 255, which is none of
            // the stored types -1 to 3.
            return 255;
       }
       else
       {
            return tileTypes[ty][tx];
       }
   }
   /**
    *判断精灵是否碰撞到地图边界
    * @param sprite animator
    */
   
   public final void resolveMovement(Sprite sprite) 
    {
    	/*判断X轴的移动*/
        if(sprite.speedX != 0)
        {
            // Steps the offset one pixel at a time from 0 toward speedX and stops at the first
            // blocked offset, trimming speedX to one pixel short of it: speedX 5 with a wall at
            // offset 3 becomes 2. Offset 0 is tested as well, so a sprite already overlapping a
            // solid tile gets speedX -1, or +1 when moving left.
            int i;
            boolean flag=false;           
            if(sprite.speedX>0)
            {
            	for(i=0; i<=sprite.speedX; i++)
            	{                  
                    if(blockedX(sprite, i))
                    {
                        sprite.speedX = i - 1;
                        flag = true;
                        break;
                    }
                }
            }
            else
            {
            	for(i=0; i>=sprite.speedX; i--)
            	{
                    if(blockedX(sprite, i))
                    {
                        sprite.speedX = i+1;
                        flag = true;
                        break;
                    }
                }	
            }
            // Both branches move by speedX, which is the original value when nothing blocked and
            // the trimmed one otherwise.
            if(!flag)
        	{                
                sprite.moveBy(sprite.speedX, 0);                
        	}
        	if(flag)
            {     
        
                sprite.moveBy(sprite.speedX, 0); 
            }


        }
        //判断Y轴移动是否 碰撞
        if(sprite.speedY != 0)
        {
            // X is resolved and applied first, so the vertical test below sees the sprite's new
            // posX.
            int j;
            boolean flag2=false;
            if(sprite.speedY>0)
            {
            	for(j=0; j<=sprite.speedY; j++)
            	{
                    if(blockedY(sprite, j))
                    {                        
                        sprite.speedY = j - 1;
                        flag2 = true;
                        break;
                    }
                }
            }
            else
            {
            	for(j=0; j>=sprite.speedY; j--)
            	{
                    if(blockedY(sprite, j))
                    {                        
                        sprite.speedY = j+1;
                        flag2 = true;
                        break;
                    }
                }	
            }
            
        	if(!flag2)
        		sprite.moveBy(0, sprite.speedY);
        	
        	if(flag2)
            {   
                
                sprite.moveBy(0, sprite.speedY); 
               
            }


        }

    }
     /**
      * 精灵的X坐标是否碰撞到边界
      * @param sprite
      * @param i
      * @return
      */
    private boolean blockedX(Sprite sprite, int i) 
    {
        
        // Treats posX as the horizontal centre and posY as the bottom edge, probing both side
        // edges shifted by i at every pixel row from posY - height to posY.
        int rightX = i + sprite.posX + (sprite.width >> 1);    
  
        int leftX = i + sprite.posX - (sprite.width >> 1);
        for(int row = sprite.posY - sprite.height; row <= sprite.posY; row++)
        {
            if(row >> tileShift > rows-1 ||rightX >> tileShift > cols -1||
               row >> tileShift < 0 ||leftX >> tileShift < 0)
            {
                
                // Any probe outside the grid ends the test as not blocked, so movement past the
                // map edges is never stopped here.
                return false;
            }
        	// Only types 0 and 1 block; 2, 3 and -1 let the sprite through.
        	if(tileTypes[row >> tileShift][rightX >> tileShift] == 0 ||
        	   tileTypes[row >> tileShift][leftX >> tileShift] == 0||
        	   tileTypes[row >> tileShift][rightX >> tileShift] == 1 ||
        	   tileTypes[row >> tileShift][leftX >> tileShift] == 1)             
        	{
                   return true;    	         
        	}
        }
       

        return false;
    }
    /**
     * 精灵的Y坐标是否碰撞到边界
     * @param sprite
     * @param j
     * @return
     */
    private boolean blockedY(Sprite sprite, int j)
    {
        // While GameCanvas.checkKey17() is true, nothing blocks vertical movement.
        if(!GameCanvas.checkKey17())
        {
            // Probes the bottom row posY + j and the top row posY + j - height at each pixel
            // column across the sprite's width.
            int bottomY = j + sprite.posY;
            int topY = j + sprite.posY - sprite.height;
            for(int col = sprite.posX - (sprite.width >> 1); col <= sprite.posX + (sprite.width >> 1); col++)
            {
                if(bottomY >> tileShift > rows -1 ||col >> tileShift > cols -1||
                    topY >> tileShift < 0 ||col >> tileShift < 0)
                    return false;
                 
                if(tileTypes[bottomY >> tileShift][col >> tileShift] == 0 ||
                        tileTypes[topY >> tileShift][col >> tileShift] == 0||
                   tileTypes[bottomY >> tileShift][col >> tileShift] == 1 ||
                   tileTypes[topY >> tileShift][col >> tileShift] == 1)                     
                {
                    return true;    	         
                }
                     

            }

            return false;
        }
        else
            return false;
    }
    
    /**
     * Turns on following for both axes; until this runs, clampCamera, and so followTarget, never
     * moves the camera.
     */
    public final void enableFollow(int x,int y,int width,int height)
    {
        followX=true;
        followY=true;
    }  
    /** 
    * 开始设定抖动状态
    * @param amplitude	振幅计数的初始值
    * @param frames	抖动帧数
    */
    public final void startShake(boolean x, boolean y,
            int amplitude, int frames, boolean once)
    {
        // Values are cast to byte, so anything above 127 wraps: 200 frames becomes -56, and
        // updateShake then ends the shake on its first call.
        shakeStopped=false;
        shaking=true;
        shakeAmplitude = (byte)amplitude;
        shakeFrames= (byte)frames;
        shakeActive=true;
    }
    
    /**
     * Skipped entirely while GameCanvas.checkKey16() is true. Each call uses up one frame, lowers
     * the amplitude by one and flips the offset's sign on even remaining counts; when frames run
     * out it clears all shake state and sets shakeStopped.
     */
    public final void updateShake()
    {
        if(!GameCanvas.checkKey16())
        {
            if (shaking && shakeFrames-- > 0)
            {//如果开启震动
                if (shakeActive)
                {    //晃动管理
                    // The post-decrement compares the old value: 3 becomes 2, while 0 drops to -1
                    // and is then reset to 0, so the amplitude never goes below zero.
                    shakeAmplitude = shakeAmplitude-- > 0 ? shakeAmplitude : (byte)0;
                }
                shakeOffset = shakeAmplitude;
                // With amplitude 4 and 6 frames, the first call leaves 5 frames and offset 3, the
                // second 4 frames and offset -2.
                if (shakeActive && shakeFrames % 2 == 0)
                {
                    shakeOffset =(byte) -shakeOffset;//反转震动方向
                }
            }
            else
            {//关闭震动
                shaking = false;
                shakeStopped=true;
                shakeFrames =0;//帧数置零
                shakeAmplitude = 0;//抖动强度置零
                shakeOffset = 0;//抖动偏移量置零

            }
        }
        
    }
    /**
     * 根据人物精灵的坐标动态移动地图
     * @param targetX
     * @param targetY
     * @param percentX
     * @param percentY
     */
    public final void followTarget(int targetX, int targetY, int percentX, int percentY)
    {
        int kx = 0;
        int ky = 0;   
        // Turns the target point into the camera position that would centre it in the view.
        targetX-=(viewWidth>>1);
        targetY-=(viewHeight>>1);
        if(targetX!=cameraX)
        {
            // Moves percentX percent of the remaining gap per call but at least one pixel: a gap
            // of 200 at 10% steps 20, while a gap of 5 at 10% rounds to 0 in integer division and
            // is raised to 1.
            kx = (targetX - cameraX) * percentX/100;
            if(Math.abs(kx)<1)
            {
                kx=(targetX<cameraX)?-1:1;
                    
            }
        }
        if(targetY!=cameraY)
        {
            ky = (targetY - cameraY) * percentY/100;
            if(Math.abs(ky)<1)
            {
                ky=(targetY<cameraY)?-1:1;
                    
            }
        }

        // clampCamera keeps the result inside the map and ignores any axis enableFollow has not
        // turned on.
        clampCamera(cameraX + kx, cameraY + ky);
       
    }
    /**
     * 摄像机的移动算法
     * @param x
     * @param y
     */
    public final void clampCamera(int x, int y)
    {
        if(followX)
        {
            // Below 0 becomes 0, then a view running past the tile width cols << tileShift is
            // pulled back: 20 columns of 16 pixels is 320, so with viewWidth 240, x 100 becomes
            // 80. The upper clamp runs last, so a map narrower than the view leaves cameraX
            // negative.
            cameraX = x;
            cameraX = x > 0 ? cameraX : 0;//判断X坐标的最小边
            //判断X坐标的最大边
            cameraX = (cameraX + viewWidth) > (cols << tileShift)
            ? ((cols << tileShift) - viewWidth) : cameraX;
        }
        if(followY)
        {
            cameraY = y;
            // Y is bounded by PixelHeight from the file rather than rows << tileShift, and the
            // zero clamp runs last, so a map shorter than the view settles at 0.
            cameraY = (cameraY + viewHeight) > PixelHeight ? (PixelHeight - viewHeight) : cameraY;
            cameraY = cameraY > 0 ? cameraY : 0;
        }          
    }
    /**
     * 根据定时器,控制屏幕的闪烁效果
     *
     * @param frames 延续时间
     */
    public final void setFlashTimer(int frames)
    {
        // Ignored while GameCanvas.checkKey16() is true.
        if (!GameCanvas.checkKey16()) {
            flashTimer = frames;
        }
    }
    /**
     * 根据flashtimer的值，刷新屏幕的闪烁效果
     */
    public final void tickFlash()
    {
        // While the timer is positive the colour alternates opaque black and white with the parity
        // of Collision2.frameCounter; render draws it only while the timer is positive.
        if (flashTimer > 0)
            if (Collision2.frameCounter % 2 == 0)
                flashColor = 0xff000000;
            else
                flashColor = 0xffffffff;
        // Decrements on every call, so the timer keeps falling below zero after the flash ends.
        flashTimer--;
    }
    /**
     * 画地图
     *
     * @param g Graphics
     */
    public final void render(Graphics g)
    {
        //坐标转换成小图标对应的值
        int startRow = cameraY < 0 ? 0 : cameraY >> tileShift;
        // First visible tile from the camera, with a negative camera treated as 0.
        int startCol = cameraX < 0 ? 0 : cameraX >> tileShift;
        //数组个数增量
        int incY = (Game.viewSpanY >> tileShift)+1 ;
        // Tiles covering the view plus one for a partly visible tile: a 240-pixel span with
        // 16-pixel tiles gives 16.
        int incX = (Game.viewSpanX >> tileShift)+1 ;

 //防止超出地图数组范围
        if(startRow + incY >= tileIds.length)
        {
            // The loops run to startRow + incY inclusive, so this caps the last drawn row at the
            // final row index.
            incY = tileIds.length- 1 - startRow;

        }

        if(startCol + incX >= tileIds[0].length)
        {
            // Same cap for columns, using the width of row 0.
            incX = tileIds[0].length - 1 - startCol;

        }

        //画图
        for(int i = startRow; i <= startRow+incY; i++)
        {
            for(int j = startCol; j <= startCol+incX; j++)
            {
                // An exception on one tile, such as an index past the end of tileImages, is
                // swallowed so the remaining tiles still draw.
                try
                {
                    if(tileIds[i][j] >= 0)
                    {
                        // The low byte picks the image. For ids of 0xff and above, both 0x300 bits
                        // give transform 3, otherwise 0x100 gives 1 and 0x200 gives 2, which in
                        // MIDP Sprite constants are TRANS_ROT180, TRANS_MIRROR_ROT180 and
                        // TRANS_MIRROR.
                        int imageIndex=tileIds[i][j]&0xff;
                        int transform=0;
                        int x=(j<<tileShift)-cameraX;
                        int y=(i<<tileShift)-cameraY;
                        if(tileIds[i][j]>=0xff)
                        {
                            if(((tileIds[i][j]&0x300)==0x300))
                            {
                                transform=3;
                            }
                            else if(Collision2.hasFlag(tileIds[i][j], 0x100))
                            {
                                transform=1;
                            }
                             else if(Collision2.hasFlag(tileIds[i][j], 0x200))
                            {
                                transform=2;
                            }
                        }
                        if(transform==0)
                        {
                            // Anchor 20 is Graphics.TOP | LEFT (16 | 4).
                            g.drawImage(tileImages[imageIndex], x,y,20);
                        }
                        else
                        {
                            // Crops one tile-sized region from the image's top-left corner and
                            // applies the transform; MIDP treats anchor 0 as top-left.
                            g.drawRegion(tileImages[imageIndex], 0, 0,tileWidth, tileHeight, transform,x,y,0);
                        }
                    }
                }
                catch(Exception e)
                {
                }
            }

        }
         //画闪烁效果
        if (flashTimer > 0)
        {
            // Drawn after the tiles but before Game.paintScene and the sprites, so those appear on
            // top of the flash.
            Collision2.drawFlash(g,0,0,Game.originX,Game.originY, flashColor);
        }
         Game.paintScene(g);
         int k=0;
         // Five fresh empty buckets each frame, with a sprite's layer used directly as the index.
         objectBuckets=new Sprite[5][0];
        //按层分组场景内的精灵
        for (int j = 0; j < LevelData.sprites.length; j++) {
			for (int k1 = 0; k1 < LevelData.sprites[j].length; k1++) {
				Sprite sprite1 = LevelData.sprites[j][k1];
                                //只处理范围内的精灵
				if (GameCanvas.isInRange(LevelData.sprites[j][k1],50,0,100,200)) {
                                    // Every sprite already in this bucket has sprite1's layer, so
                                    // the comparison below never holds, k stays at the end, and
                                    // each sprite is appended.
                                    k=objectBuckets[sprite1.layer].length;//值为当前buckets长度                                   
                                    for (int i = 0; i < objectBuckets[sprite1.layer].length; i++)
                                    {                                      //查找插入位置                                        
                                        if(sprite1.layer>objectBuckets[sprite1.layer][i].layer)
                                        {                                           
                                            k=i;                                                                                       
                                            break;
                                        }
                                       
                                    }
                                    objectBuckets[sprite1.layer]=Sprite.grow(objectBuckets[sprite1.layer],k,1);
                                    objectBuckets[sprite1.layer][k]=sprite1;                                    

                                }
                            }

                    }
                   //精灵按Y坐标进行深度排列
                    for (int i = 0; i < objectBuckets.length; i++)
                    {
                        // Bubble sort by ascending posY within each bucket, so sprites lower on
                        // screen draw later and cover those above; the strict comparison keeps
                        // equal posY in insertion order.
                        for(int l=objectBuckets[i].length-1;l>-1;l--)
                        {
                            for (int j1 = 0; j1 < l; j1++)
                            {				
                                if (objectBuckets[i][j1].posY > objectBuckets[i][j1+ 1].posY)
                                {
                                    Sprite tmp = objectBuckets[i][j1];
                                    objectBuckets[i][j1] = objectBuckets[i][j1+ 1];
                                    objectBuckets[i][j1+ 1] = tmp;
                                }

                            }

                        }

                    }
                     //精灵图像绘制到场景上
                for (int i = 0; i < objectBuckets.length; i++)
                {
                    // Buckets draw in index order 0 to 4, so a higher layer always covers a lower
                    // one whatever their posY.
                    Sprite bucket[] = objectBuckets[i];
                    for (int j = 0; j < bucket.length; j++)
                    {
                        bucket[j].draw(g);
                    }

                }

        

    }

}
