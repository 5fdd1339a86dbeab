import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from one strip image. Each glyph is a slice picked by its offset and width, found by
 * matching the letter against the glyph list.
 */
public class BitmapFont
{

   private Image image = null;                  //TUTTA L'IMMAGINE DEL FONT
   private char[] chars = null;                 //TUTTI I CARATTERI
   private int[] offsets = null;                //OFFSET DI OGNI CARATTERE NELL'IMMAGINE
   private int[] widths = null;                 //LARGHEZZA DI OGNI CARATTERE
   private int height;                          //ALTEZZA DEL TESTO
   private int clipWidth;                       //AREA DI CLIP (RIGA)
   private int clipHeight;                      //AREA DI CLIP (COLONNA)
   private int spacing = 1;                     //SPAZIO TRA LETTERE
   private boolean filled;
   private int color;


   public BitmapFont(String fontFile,boolean filled,int clipWidth,int clipHeight)
   {

	load(fontFile); //fontFile E' IL FILE .DAT CON IL NOME DELL'IMMAGINE E I CARATTERI

	this.clipWidth=clipWidth;
	this.clipHeight=clipHeight;

	//SFONDO/SFONDO DIETRO LA SCRITTA
	this.filled=filled;
	this.color=0xFFFFFF; //BIANCO

   }


   public void load(String fontFile)
   {

     DataInputStream dis = null; //FLUSSO DEL FILE .DAT DEL FONT

      try
      {

       // The .bft layout is an int length with that many bytes of image path, then an int length
       // with the glyph list, then one int pair per glyph in list order.
       dis = new DataInputStream(this.getClass().getResourceAsStream(fontFile));

       //LEGGE IL NOME DEL FILE IMMAGINE
       StringBuffer charSet = new StringBuffer(15);
       this.readString(dis,charSet);

       //CARICA L'IMMAGINE (D'UN TUTTO PEZZO)
       this.image = Image.createImage(charSet.toString());

       //SALVA L'ALTEZZA DELL'INTERO LAVORO (CASOMAI..)
       this.height = image.getHeight();

       //LEGGE I CARATTERI DISPONIBILI
       this.readString(dis,charSet);

       //CARATTERI
       this.chars = new char[charSet.length()];

       //=UN VETTORE DI CARATTERI POTENZIALI
       charSet.getChars(0, charSet.length(), this.chars, 0);

       //CREA I VETTORI DI OFFSET E LARGHEZZE
       this.offsets = new int[charSet.length()];
       this.widths = new int[charSet.length()];

       //LEGGE COSA C'è ALL'INTERNO
       for(int i=0; i < charSet.length(); i++)
       {

	// Offset comes before width for each glyph; swapping the reads would shift every glyph slice.
	this.offsets[i] = dis.readInt();
        this.widths[i] = dis.readInt();

       }

    //CHIUDE DIS
    dis.close();

      }catch(IOException ex){ex.printStackTrace();}

   }


   //LEGGE UNA STRINGA (LUNGHEZZA + BYTE)
   private boolean readString(DataInputStream dis, StringBuffer buffer)
   {

     boolean flag = true;

      try
      {
	// The buffer is cleared here so the second read replaces the image path instead of appending
	// to it.
	buffer.setLength(0);
        int stringLength = dis.readInt();

	//SI FERMA SE LO STREAM FINISCE
        for(int i = 0; i < stringLength && flag; i++)
        {

	  int k = dis.read();

          if(k == -1)
          {

	    flag = false;

	  }else
      	   {

       	     // Each byte becomes one char, so only single-byte characters can match the glyph
       	     // list.
       	     buffer.append((char)k);

      	    }

        }
      }catch(IOException ex){ex.printStackTrace();}

    // This is false when the stream ended before stringLength bytes were read. load does not check
    // it.
    return flag;

   }


   public int measure(StringBuffer strText)
   {

	// Spacing falls only between letters: "ab" with widths 5 and 6 gives 1+5+6 = 12. Empty text
	// gives -1. Letters missing from the list add spacing but no width.
	int len = ((strText.length()-1)*this.spacing);

	//CICLA IL TESTO
	for(int i = 0; i < strText.length(); i++)
	{

	    //PRENDE IL SINGOLO CHAR
	    char letter = strText.charAt(i);

	    //DETERMINA LARGHEZZA!
	    for(int j = 0; j < this.chars.length; j++)
	    {

		// There is no break, so a glyph listed twice adds its width twice.
		if(letter == this.chars[j])
		{

		  len += this.widths[j];

		}
	    }
	}

	return len;

   }

   public char nextChar(char letter)
   {

     // '/' is returned when the letter is not in the list.
     char nextletter = '/';
     int i = 0;

     //SCORRE TUTTI I CARATTERI DISPONIBILI
     for(i=0;i<this.chars.length;i++)
     {

      //LI CONFRONTA SE SONO UGUALI
      if(letter==this.chars[i])
      {

	// After the last glyph it wraps to the first.
	if(i<this.chars.length-1)
        {

          nextletter = this.chars[i+1];

        }else{

	       nextletter = this.chars[0];

	     }

      }

     }

    return nextletter;

   }


   public char prevChar(char letter)
   {

     char prevletter = '/';
     int i = 0;

     //SCORRE TUTTI I CARATTERI DISPONIBILI
     for(i=0;i<this.chars.length;i++)
     {

       //LI CONFRONTA SE SONO UGUALI
       if(letter==this.chars[i])
       {

        // Before the first glyph it wraps to the last.
        if(i>0)
        {

         prevletter = this.chars[i-1];

	}else{

    	       prevletter = this.chars[this.chars.length-1];

	     }

      }

     }

    return prevletter;

   }


   public int getHeight(){return this.height;} //RESTITUISCE L'ALTEZZA

   public void setColor(int color){this.color=color;} //SETTA IL COLORE

   public void draw(Graphics g,StringBuffer text,int x,int y){drawAligned(g,text,x,y,0);} //PITTI LA FRASE

   /**
    * After drawing, the clip becomes the full clipWidth x clipHeight area, not whatever the caller
    * had set.
    */
   public void drawAligned(Graphics g,StringBuffer text,int x,int y,int align)
   {

     //SE USO anchor(x,y) ALLORA:
     switch(align)
     {

      case 0: //x A SINISTRA
        x = x;
      break;

      case 1: //x CENTRATA
        // This centres by half the width: text 21 wide starts 10 to the left of x.
        x = x - (measure(text)>>1); 
      break;

      case 2: //x A DESTRA
        x = x - measure(text);
      break;

      // An unknown align value draws from x 0.
      default: //DEFAULT x A ZERO
        x = 0;
      break;

     }

     if(filled==true)
     {

      g.setColor(this.color); 

     }

   	//CICLA OGNI CARATTERE SINGOLARMENTE IN text
    for(int i = 0; i < text.length(); i++)
    {

      char letter = text.charAt(i);

      // The image is drawn shifted left by the offset and clipped to the glyph width, so only that
      // glyph's slice shows.
      for(int j = 0; j < this.chars.length; j++)
      {

        //SE VA TUTTO BENE DISEGNA LA LETTERA
        if(letter == this.chars[j])
        {

  	 //RIDEFINISCE IL CLIP VISIVO (ALTRIMENTI SPARANO DEI PEZZI)
         g.setClip(x,y, this.widths[j], this.height);

	 //SCRITTA SFONDO/SFONDO COLORATO
	 if(filled==true){g.fillRect(x, y, this.widths[j], this.height);}

         //DISEGNA
    	 g.drawImage(this.image,x - this.offsets[j], y, Graphics.LEFT|Graphics.TOP);

	 //LA LARGHEZZA IN PIU' DOPO ME METTEMO UN GAP
 	 x = x + this.widths[j] + this.spacing;

        }
      }
    }

  //RI-SETTA CLIP VISIVO
  g.setClip(0, 0, this.clipWidth, this.clipHeight);

 }

}
