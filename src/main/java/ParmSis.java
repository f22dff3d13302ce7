/*
 * Collects the program's options either from command-line arguments, optionally extended by a file
 * of option lines, or from the getParameter lookups of a Sisinf object, and keeps them in static
 * arrays shared by every instance. Both constructors fill Valor with raw text per option name and
 * then call TerminarFormarOpciones, which strips the leading "=" and records in IndDespOp which
 * options carried a value. Static getters expose display and printing settings, whose defaults sit
 * in static fields. Helpers also build 8x8 fill-pattern images and parse row and column counts
 * from a byte buffer.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

class ParmSis {

    /**
     * Option names matched as prefixes of each argument or line; their positions matter, since the
     * last entry names an option file, the one before it selects the language and index 5 is also
     * looked up as "Tamano".
     */
    static final String[] Opciones = {"Font","Estilo","Fondo","Efecto","Letras",
                                      "Tamaño","Envio",
                                      "Moderno","Decorativo","Romano","Suizo","Manuscrito",
                                      "Margen","Directa",
                                      "Seleccionar","Enviador","Servidor","Clave",
                                      "Imagen","Renglon","Columna","Menu-Letreros","Menu-Variables",
                                      "Texto","Imagen","Menu-Imagenes","Menu-Marcas","Idioma","Archivo"};
    /**
     * English labels, entry for entry in the same order as the first nineteen names of Opciones.
     */
    static final String[] OpcIng = {"Font","Style","Background","Screen efect","Foreground",
                                    "Size","Send",
                                    "Modern","Decorative","Roman","Swiss","Script",
                                    "Margin","LowLevel",
                                    "Select","From","Host","Password","Image"};
    /**
     * Width and height pairs read at NumTamP*2 and NumTamP*2+1.
     */
    static int[] TamP = new int [] {0,0,0,0,640,480,800,600,1024,768,2048,1536};
    static int DimXO,DimYO;
    static String ProgEjec;
    static String NomFont=" ";
    static int EstFont=0;
    static int NumColFondo=3;
    static int NumColLetras=0;
    static int ValEfeF=40;
    static int ValEfeP=60;
    static int TipoEfeF=1;
    static int TipoEfeP=4;
    static boolean HayEfeP=true;
    static int NumTamP=1;
    /**
     * Rows first, then columns; these match the defaults SacarRCB falls back to.
     */
    static int [] RenCol = {23,80};
    static String Envio="CXC";
    static String [] NomFontImp = {"Courier New","Dialog","Times New Roman","Arial","Lucida Handwriting"};
    static double PorMargen=0.8;
    static String Enviador="";
    static String Servidor="";
    static String Clave="";
    static int TipoIMA=0;
    static String DirImpDir="C:\\";
    static String NomImpDir="prn";
    static boolean InicioFF=false;
    static boolean FinalNoFF=false;
    static boolean SoloArchivo=false;
    static boolean UTF16=false;
    static boolean SelImp=false;
    static boolean Idioma=true;
    /**
     * Eight color slots, each null until assigned; HayColor treats a null slot as having no color.
     */
    static int [][] ColAT = new int[8][];
    /**
     * Maps an area type minus one to a ColAT slot; -1 marks types that have no slot.
     */
    static int [] SV = {0,1,2,3,-1,-1,-1,4,5,-1,6,7};
    static String [] Valor;
    /**
     * Per option, false only when the option came as "=value" with a non-empty value.
     */
    static boolean [] IndDespOp;
    /**
     * Parm[0] is never read, Parm[1] starts the program string, and the options begin at Parm[2].
     */
    ParmSis (String [] Parm)
     { int i,j;
       ProgEjec = Parm[1];
       if (ProgEjec == null)
           ProgEjec = new String();
       String OS = System.getProperty ("os.name", "generic").toLowerCase(Locale.ENGLISH);
       if (OS != null)
	   {if (OS.indexOf ("mac") >= 0 || OS.indexOf ("darwin") >= 0)
	        ProgEjec += " /O=3";
	    else if (OS.indexOf ("win") >= 0)
                 ProgEjec += " /O=1";
	    else if (OS.indexOf ("nux") >= 0)
	         ProgEjec += " /O=2";
	   }
       String NomUsuario = System.getProperty("user.name");
       if (NomUsuario != null)
           ProgEjec += " /N=\""+NomUsuario+"\"";
       Valor = new String[Opciones.length];
       // Each argument is tested against every name, so an argument can fill more than one slot
       // when several names are its prefix; "Imagen=x" fills both "Imagen" entries. A bare name
       // with no text after it sets nothing.
       for (i=2;i<Parm.length;i++)
       for (j=0;j<Opciones.length;j++)
        if (Parm[i].startsWith(Opciones[j]))
         { if (Parm[i].length() > Opciones[j].length())
            { Valor[j]=Parm[i].substring(Opciones[j].length());
            }
         }
       // The leading "=" is removed here by hand because TerminarFormarOpciones has not run yet.
       if (Valor[Opciones.length-1] != null)
        { File FS = new File(Valor[Opciones.length-1].replaceFirst("^=",""));
          FileInputStream FIS;
          try
           { FIS = new FileInputStream(FS);
           }
           catch (FileNotFoundException err)
           { System.out.println("Parametros "+err.toString());
             TerminarFormarOpciones();
             return;
           }
          int lon = (int)FS.length();
          // One byte longer than the file so that a newline can always be placed after the last
          // line.
          byte [] Inf = new byte[lon+1];
          try
           { FIS.read (Inf);
           }
           catch (IOException err)
           { System.out.println("Parametros "+err.toString());
             TerminarFormarOpciones();
             return;
           }
          Inf[lon]='\n';                       // El ultimo renglon puede no terminar en \n
          int api=0,ncar=0;
          try
          { FIS.close();
          }
          catch (IOException err)
          { System.out.println("Parametros "+err.toString());
            TerminarFormarOpciones();
            return;
          }
          // Carriage returns add nothing to the line length, so a CRLF line ends just before its
          // "\r". Each newline closes the line running from api for ncar bytes.
          for (i=0;i<Inf.length;i++)
            if (Inf[i]!='\r')
             { if (Inf[i]=='\n')
                { String Linea = new String (Inf,api,ncar);
                  // The file option itself is excluded, so a file cannot name a further file.
                  // Values read here replace values that came from the command line.
                  for (j=0;j<Opciones.length-1;j++)
                    if (Linea.startsWith(Opciones[j]))
                     { if (Linea.length() > Opciones[j].length())
                            Valor[j]=Linea.substring(Opciones[j].length());
                     }
                  api = i+1;
                  ncar = 0;
                }
               else
                  ncar++;
             }
        }
       TerminarFormarOpciones();
       return;
     }
    /**
     * Builds the same option table from a Sisinf object's getParameter lookups instead of an
     * argument array.
     */
    ParmSis (Sisinf SIS) 
     { ProgEjec = SIS.getParameter("psxxyy");
       String ParSisRut =  SIS.getParameter("sisrut");
       String  ParNombre = SIS.getParameter("nombre");
       if (ProgEjec == null)
           ProgEjec = new String();
       // The name flag is changed only when exactly one of "sisrut" and "nombre" is given; with
       // both or neither the program string stays as read.
       if (ParSisRut != null && ParNombre == null)
           ProgEjec = "/N=               "+ProgEjec;
       if (ParSisRut == null && ParNombre != null)
           ProgEjec += " /N="+ParNombre;
       Valor = new String[Opciones.length];
       for (int i=0;i<Opciones.length;i++)
         { Valor[i] = SIS.getParameter(Opciones[i]); 
         }
       // Replaces the lookup made under the name "Tamaño" with one under the ASCII spelling
       // "Tamano".
       Valor[5] = SIS.getParameter("Tamano");
       TerminarFormarOpciones();
       return;
     }
    /**
     * Example: "Margen=0.9" gives Valor[12] "=0.9", which becomes "0.9" with IndDespOp[12] false.
     * A value of just "=", or one without "=" (usual for getParameter), keeps its flag true and
     * its text unchanged.
     */
    private void TerminarFormarOpciones()
      {
        IndDespOp = new boolean[Opciones.length];
        for (int i=0;i<Opciones.length;i++)
         { IndDespOp[i] = true;
           if (Valor[i] != null)
           if (Valor[i].startsWith("="))
               if (Valor[i].length() > 1)
             { IndDespOp[i] = false;
               Valor[i] = Valor[i].substring(1);
             }
         }
        // Only an exact "En" switches the language flag to false; nothing here sets it back to
        // true.
        if (Valor[Opciones.length-2] != null)
         if (Valor[Opciones.length-2].compareTo("En")==0)
            Idioma = false;
        return;
      }
    static public boolean SacarIdioma ()
     { return Idioma;
     }
    static public String SacarProgEjec ()
     { return ProgEjec;
     }
    static public String SacarNomFont ()
     { return NomFont;
     }
    static public int SacarEstFont ()
     { return EstFont;
     }
    static public int SacarValEfe (boolean f)
     { return f ? ValEfeF : ValEfeP;
     }
    static public int SacarTipoEfe (boolean f)
     { return f ? TipoEfeF : TipoEfeP;
     }
    static public String SacarEnvio ()
     { return Envio;
     }
    static public int SacarNumColFondo ()
     { return NumColFondo;
     }
    static public int SacarNumColLetras ()
     { return NumColLetras;
     }
    /**
     * The index is one-based: 1 gives "Courier New" and 5 gives "Lucida Handwriting".
     */
    static public String SacarFontImp (int i)
     { return NomFontImp[i-1];
     }
    /**
     * With NumTamP 3 this reads TamP[6], which is 800, and SacarDimY reads TamP[7], which is 600.
     */
    static public int SacarDimX ()
     { return TamP[NumTamP*2];
     }
    static public int SacarDimY ()
     { return TamP[NumTamP*2+1];
     }
    static public int SacarDimXO ()
     { return DimXO;
     }
    static public int SacarDimYO ()
     { return DimYO;
     }
    static public int SacarRen ()
     { return RenCol[0];
     }
    static public int SacarCol ()
     { return RenCol[1];
     }
    static public double SacarMargen ()
     { return PorMargen;
     }
    static public String SacarDirImpDir ()
     { return DirImpDir;
     }
    static public boolean SacarInicioFF ()
     { return InicioFF;
     }
    static public boolean SacarFinalNoFF ()
     { return FinalNoFF;
     }
    static public boolean SacarSoloArchivo ()
     { return SoloArchivo;
     }
    static public boolean SacarUTF16 ()
     { return UTF16;
     }
    static public String SacarNomImpDir ()
     { return NomImpDir;
     }
    static public boolean SacarSelImp ()
     { return SelImp;
     }
    static public String SacarEnviador ()
     { return Enviador;
     }
    static public String SacarServidor ()
     { return Servidor;
     }
    static public String SacarClave ()
     { return Clave;
     }
    static public int SacarTipoIMA ()
     { return TipoIMA;
     }
    /**
     * ta is one-based. Types whose SV entry is -1 (5, 6, 7 and 9) and slots still null both report
     * no color.
     */
    static public boolean HayColor (int ta)
      {
        if (SV[ta-1]==-1)
            return false;
        if (ColAT[SV[ta-1]]==null)
            return false;
        return true;
      }
    /**
     * Performs no checks, so ta must pass HayColor first or a -1 index or a null result can
     * follow.
     */
    static public int[] ColorArea(int ta)
      {
        return ColAT[SV[ta-1]];
      }
    /**
     * v equal to 1 picks the first color of the pair and any other value the second. cf 0 gives
     * gray or white, cf 7 gives black or white, and any other value gives black or light gray.
     */
    static public Color SacarColInv (int cf,int v)
      {
        Color c1 = Color.BLACK,c2 = Color.LIGHT_GRAY;
        if (cf == 0)
         { c1 = Color.GRAY;
           c2 = Color.WHITE;
         }
        if (cf == 7)
            c2 = Color.WHITE;
        if (v == 1)
            return c1;
        return c2;
      }
    /**
     * Returns null for n outside 1 to 10. Otherwise the image is background color c with the
     * pattern's set bits painted in a second color.
     */
    static public BufferedImage SacarEfecto(int c,int n)
      { int i,j,p,t;
        int[] v=null;
        BufferedImage bi;
        Graphics2D g2;
        int rgb;
        v = new int [8];
        if (n<1 || n>10)
            return null;
        // Patron de relleno de 8x8, un byte por renglon
        switch (n)
         { case 1:
            { v[0]=0xC1; v[1]=0xF8;v[2]=0x1E; v[3]=0xF8; v[4]=0xC1; v[5]=0x8F; v[6]=0x3C; v[7]=0x8F;
              break;
            }
           case 2:
            { v[0]=0xA9; v[1]=0xA6;v[2]=0x59; v[3]=0x65; v[4]=0x9A; v[5]=0x6A; v[6]=0x95; v[7]=0x56;
              break;
            }
           case 3:
            { v[0]=0x01; v[1]=0xFD;v[2]=0x05; v[3]=0x75; v[4]=0x45; v[5]=0x5D; v[6]=0x41; v[7]=0x7F;
              break;
            }
           case 4:
            { v[0]=0x44; v[1]=0xA0;v[2]=0x51; v[3]=0xA2; v[4]=0x45; v[5]=0x8A; v[6]=0x15; v[7]=0x0A;
              break;
            }
           case 5:
            { v[0]=0x51; v[1]=0xB2;v[2]=0x10; v[3]=0x00; v[4]=0xF7; v[5]=0xB2; v[6]=0x51; v[7]=0xB2;
              break;
            }
           case 6:
            { v[0]=0xAA; v[1]=0x00;v[2]=0xAA; v[3]=0x00; v[4]=0xAA; v[5]=0x00; v[6]=0xAA; v[7]=0x00;
              break;
            }
           case 7:
            { v[0]=0x52; v[1]=0x29;v[2]=0x84; v[3]=0x42; v[4]=0x94; v[5]=0x29; v[6]=0x42; v[7]=0x84;
              break;
            }
           case 8:
            { v[0]=0x07; v[1]=0x8B;v[2]=0xDD; v[3]=0xB8; v[4]=0x70; v[5]=0xE8; v[6]=0xDD; v[7]=0x8E;
              break;
            }
           case 9:
            { v[0]=0x00; v[1]=0x3C;v[2]=0x66; v[3]=0x42; v[4]=0x42; v[5]=0x66; v[6]=0x3C; v[7]=0x00;
              break;
            }
           case 10:
            { v[0]=0x18; v[1]=0x24;v[2]=0x42; v[3]=0xC3; v[4]=0xC3; v[5]=0x42; v[6]=0x24; v[7]=0x18;
              break;
            }
         }
        // For c below 20 the dot color is the entry eight away from c (c-8 when c is 10 or more,
        // else c+8). When the pattern bytes sum to more than 1020, c is shifted first, swapping
        // the two colors. Example: c=2 with a low sum gives a background of entry 2 and dots of
        // entry 10; with a high sum, c becomes 10, giving a background of entry 10 and dots of
        // entry 2.
        if (c<20)
         { p=0;
           for (i=0;i<8;i++)
            p+=v[i];
           if (p>1020)
            { if (c>=10)
                 c-=8;
              else
                 c+=8;
            }
           rgb = Pantalla.TColorDes[c>=10 ? c-8 : c+8].getRGB();
         }
        else
           rgb = Pantalla.TColorDesI[c].getRGB();
        bi = new BufferedImage(8,8,BufferedImage.TYPE_INT_RGB);
        g2 = bi.createGraphics();
        g2.setColor(Pantalla.TColorDes[c]);
        g2.fillRect(0,0,8,8);
        // Bit 7 of each row byte is painted at x=0 and bit 0 at x=7.
        for (i=0;i<8;i++)
            for (j=7;j>=0;j--)
             { t = (v[i]>>j) & 0x01;
               if (t>0)
                   bi.setRGB(7-j, i, rgb);
             }
        return bi;
      }
    /**
     * Reads lon ASCII digits starting at posi. Any non-digit, or a result outside 23..50 for op 1
     * or 80..200 for op 2, returns the default of 23 or 80. Example: "35" with op 1 gives 35, and
     * "60" gives 23. Any op other than 1 or 2 always yields 80.
     */
    static public int SacarRCB(int op,byte[] SV,int posi,int lon)
      { int k,i,j;
        k = op==1 ? 23 : 80;
        j = 0;
        for (i=posi;i<posi+lon;i++)
         { if (SV[i]<0x30 || SV[i]>0x39)
                return k;
           j = j*10 +(SV[i]-0x30);
         }
        if (op==1 && j>=23 && j<=50)
            return j;
        if (op==2 && j>=80 && j<=200)
            return j;
        return k;
      }
 }
