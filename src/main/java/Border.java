/*
 * Draws a rectangular frame out of six tile images that every Border instance shares and that load
 * from resources the first time one is built. setBounds or center fixes the frame's position and
 * size, rounding the size down to whole tiles. draw then places the four corner tiles and fills
 * the edges between them, so one of those two methods has to run before draw for the frame to have
 * a size.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Border {
           /**
            * Static, so the images load once and every instance after the first reuses them. The
            * entries follow the order of imagePaths: 0 horizontal edge, 1 vertical edge, 2 to 5
            * the corners.
            */
           private static  Image[] images = null;
           public static int tileSize;

           private static String[] imagePaths = {
            "/border_horz.png",  "/border_vert.png",
            "/border_upsx.png",  "/border_updx.png",
            "/border_downsx.png", "/border_downdx.png" };

           public int  width,  height, left, top;


          
      /**
       * Only the first construction loads the images. Later instances find the array already set
       * and skip the loading.
       */
      public Border(){

          if (Border.images == null){
               try {

                   Border.images = new Image[6];
                      for(int i = 0; i < 6; i++){
                          Border.images[i] = Image.createImage(imagePaths[i]);
                     }

                     // The tile size comes from the width of the first image, so the images are
                     // taken to be square tiles of the same size.
                     Border.tileSize =  images[0].getWidth();
                     System.gc();

                    } catch(IOException e){
                     e.printStackTrace();
                     }
               }

      }

          public void setBounds(int aLeft, int aTop, int aWidth, int aHeight){

              this.left = aLeft;
              this.top = aTop;
              this.width = aWidth;
              this.height = aHeight;
              

              // Integer division rounds down to whole tiles. With tileSize 16, a width of 170
              // becomes 160, which leaves out the last 10 pixels.
              this.width = ( this.width / this.tileSize ) * this.tileSize;
              this.height = ( this.height / this.tileSize ) * this.tileSize;

            }


          public int getLeft(){return this.left;}
          public int getTop(){return this.top;}
          public int getWidth(){return this.width;}
          public int getHeight(){return this.height;}


 public void center(int aGameWidth,int aGameHeight){

          this.left = 0;
          this.top = 0;
          // One tile is taken from the game size before rounding. With a game width of 176 and
          // tileSize 16, width is 160 and left is (176 - 160) >> 1 = 8.
          this.width = aGameWidth - this.tileSize;
          this.height = aGameHeight - this.tileSize;

          this.width = ( this.width / this.tileSize ) * this.tileSize;
          this.height = ( this.height / this.tileSize ) * this.tileSize;

       
          this.left = ( aGameWidth - this.width ) >> 1; //centra
          this.top = ( aGameHeight - this.height ) >> 1;

 }


    public void draw(Graphics g) {

        // The size includes the corner tiles, so the right and bottom corners start one tile in
        // from left + width and top + height.
        g.drawImage(Border.images[2], this.left, this.top, Graphics.LEFT | Graphics.TOP);
        g.drawImage(Border.images[3], this.left + this.width - this.tileSize, this.top, Graphics.LEFT | Graphics.TOP);
        g.drawImage(Border.images[4], this.left, this.top + this.height - this.tileSize, Graphics.LEFT | Graphics.TOP);
        g.drawImage(Border.images[5], this.left + this.width - this.tileSize, this.top + this.height - this.tileSize, Graphics.LEFT | Graphics.TOP);

        // Edge tiles run from one tile after the left corner up to the right corner, which they
        // don't reach. With width 160 and tile 16, eight tiles are drawn at left + 16 through left
        // + 128.
        for(int i = this.left + this.tileSize; i < this.left + this.width - this.tileSize; i += this.tileSize){
                g.drawImage(Border.images[0], i, this.top, Graphics.LEFT | Graphics.TOP);
                g.drawImage(Border.images[0], i, this.top + this.height - this.tileSize, Graphics.LEFT | Graphics.TOP);
         }

          for(int i = this.top + this.tileSize; i < this.top + this.height - this.tileSize; i += this.tileSize){
                g.drawImage(Border.images[1], this.left, i, Graphics.LEFT | Graphics.TOP);
                g.drawImage(Border.images[1], this.left + this.width - this.tileSize, i, Graphics.LEFT | Graphics.TOP);
            }


          }

      }
