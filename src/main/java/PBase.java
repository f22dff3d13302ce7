import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Shows a 24x80 character grid over a background and reads one field at a time from keys buffered
 * in InfLec.
 */
class PBase extends JComponent implements KeyListener {
   // Para pasar warning
   private static final long serialVersionUID = 1L;

   private boolean Fondo;

   /**
    * A cell holding 0 is blank; painting uses zeros to split each row into runs of text.
    */
   private char Texto[][];

   // Para almacenar info a leer del teclado
   private int ApInfE, ApInfS;
   private char InfLec[];
   /**
    * Holds the real characters of a no-echo read, so such reads are limited to 10.
    */
   private char LecNOE[];

   // Máximo tamaño de la información almacenada
   private int MaxInf =  80;

   // Indicar si hay una lectura de pantalla pendiente
   private boolean HayLecPend;

   // Indicar si la pregunta tiene * o no
   private boolean IndAst;

   // Indicar si no hay eco
   private boolean IndNOE;

   // Indicar si poner/cortar Caret
   private boolean PonerCaret, Visible;

   // Longitud de la pregunta
   // Columna donde empieza la pregunta
   // Número de carácter dentro de la lectura
   // Reng donde empezar la Pregunta/Lectura
   private int LonLec, ColLec, NumCar, RenLec;

   // Desplazamiento del Caret en la Lectura
   private int DespC;

   private ImageIcon Ico = null;
   private ImageIcon IcoE = null;
   private int IcoX, IcoY;

   public void DespIco (ImageIcon Ico) {
      this.Ico = Ico;
      EscalarIco();
      repaint();
   }

   public void EscalarIco() {
      if (Ico == null) return;

      double X = Pantalla.PBx;
      double Y = Pantalla.PBy;
      double H = Ico.getIconHeight();
      double W = Ico.getIconWidth();

      Image Ima = Ico.getImage();

      // The image is wider than the panel, so it is scaled to the panel height and centred
      // sideways; a 1000-wide result on an 800-wide panel gives IcoX = -100.
      if (W / H > X / Y) {
         Image ImaE = Ima.getScaledInstance (-1, Pantalla.PBy,
           Image.SCALE_SMOOTH);
         IcoE = new ImageIcon (ImaE);
         IcoY = 0;
         IcoX = - (IcoE.getIconWidth() - Pantalla.PBx) / 2;
      }
      else {
         Image ImaE = Ima.getScaledInstance (Pantalla.PBx, -1,
           Image.SCALE_SMOOTH);
         IcoE = new ImageIcon (ImaE);
         IcoX = 0;
         IcoY = - (IcoE.getIconHeight() - Pantalla.PBy) / 2;
      }
   }

   // Constructor
   public PBase() {
      setDoubleBuffered (true);
      setOpaque (true);
      setLayout (null);

      IcoE = null;

      Fondo = false;
      Texto = new char[24][80];
      for (int i = 0; i < 24; i++) {
         for (int j = 0; j < 80; j++) {
            Texto[i][j] = 0;
         }
      }

      LecNOE = new char[10];

      InfLec = new char[MaxInf];
      ApInfE = 0; ApInfS = 0;
      HayLecPend = false;

      PonerCaret = false;
      Visible = false;
      DespC = 0;

      addKeyListener (this);
   }

   // Borrar Pantalla Base
   void BorrarPBase() {
      for (int i = 0; i < 24; i++) {
         for (int j = 0; j < 80; j++) {
            Texto[i][j] = 0;
         }
      }

      Fondo = true;
      repaint();   // Refrescar
   }

   // Rutina para Escribir una cadena
   // (no necesita actualiza la línea)
   // reng, col y SEsc deben ser compatibles contra desbordes
   void EscribirPBase (int reng, int col, boolean indc80, String SEsc) {
      if (reng < 0) reng = 0;
      if (reng > 23) reng = 23;
      if (col < 0) col = 0;
      if (col > 79) col = 79;

      // Longitud de SEsc
      int lon = SEsc.length();
      // Clip so the copy never passes column 79: col 75 with 10 characters copies only 5.
      if (col + lon > 80) lon = 80 - col;
      SEsc.getChars (0, lon, Texto[reng], col);

      int AvanceXM;

      if (indc80) {
         // Borrar hasta el final de línea
         for (int j = col + lon; j < 80; j++) {
            Texto[reng][j] = 0;
         }

         // The cleared tail must be erased too, so repaint up to the end of the line.
         AvanceXM = (80 - col) * Pantalla.AvanceX8;
      }

      else {
         String SX = new String (Texto[reng], col, lon);
         AvanceXM = Pantalla.FM8.stringWidth (SX);
      }

      // Repintar sólo la zona modificada
      repaint (col * Pantalla.AvanceX8, reng * Pantalla.AvanceY8,
         AvanceXM, Pantalla.AvanceY8);
   }

   // Para poner modo de lectura pantalla
   // ast determina si hay asteriscos o no
   // reng, col y lon deben ser compatibles contra desbordes
   void IniLeerPBase (int reng, int col, int lon, boolean ast, boolean noeco) {
      if (Pantalla.FinModulo) return;

      // Pedir foco para que se pueda leer en Pantalla PBase
      requestFocus();

      LonLec = lon; RenLec = reng; ColLec = col;

      // Ajustar RenLec, ColLec y LonLec para evitar desbordes
      if (RenLec < 0) RenLec = 0;
      if (RenLec > 23) RenLec = 23;

      if (ColLec < 0) ColLec = 0;
      if (ColLec > 79) ColLec = 79;

      if (ColLec + LonLec > 80) LonLec = 80 - ColLec;

      IndAst = ast;
      IndNOE = noeco;

      // LecNOE has 10 slots, so a no-echo read longer than that would overflow it.
      if (IndNOE && LonLec > 10) LonLec = 10;

      NumCar = 0;
      DespC = 0;

      // Poner caret
      PonerCaret = true;

      char CarRelleno = 0;
      if (IndAst) CarRelleno = '*';

      for (int i = 0; i < LonLec; i++) {
         Texto[RenLec][ColLec + i] = CarRelleno;
      }

      // Pedir leer información
      InfaTexto (true);
   }

   // Ver si hay una lectura por ejecutar
   boolean TerLeerPBase() {
      if (Pantalla.FinModulo) return false;

      // Poner/Quitar Caret
      if (PonerCaret) {
         // Each call flips the caret, so the caller's polling rate sets the blink rate; only a
         // 2-pixel strip is repainted.
         if (Visible) Visible = false;
         else Visible = true;

         repaint (ColLec * Pantalla.AvanceX8 + DespC,
           RenLec * Pantalla.AvanceY8, 2, Pantalla.AvanceY8);
      }

      // Acabar con caret
      if (! HayLecPend) {
         // Once the read is over, stop blinking and erase a caret left drawn.
         PonerCaret = false;

         if (Visible) {
            Visible = false;

            repaint (ColLec * Pantalla.AvanceX8 + DespC,
              RenLec * Pantalla.AvanceY8, 2, Pantalla.AvanceY8);
         }
      }

      return HayLecPend;
   }

   // Pasar texto leido
   String PasaLeerPBase() {
      if (Pantalla.FinModulo) return new String ("/");

      // With no echo, Texto only holds '-' marks, so the real text comes from LecNOE.
      if (IndNOE) return new String (LecNOE, 0, NumCar);
      else return new String (Texto [RenLec], ColLec, NumCar);
   }

   // Información de Texto
   // Sincronizada para evitar gran lío
   // Tratamiento de teclas de borrado
   private synchronized void InfaTexto (boolean IndOp) {
      // Keys arriving with no read pending stay buffered in InfLec for the next read.
      if (! IndOp && ! HayLecPend) return;

      if (IndOp) HayLecPend = true;

      char CarRelleno = 0;
      int NumBack = 0;

      if (IndAst) CarRelleno = '*';

      // Consumes keys until a newline or a full field; keys after that stay buffered.
      while (ApInfS < ApInfE) {
         if (InfLec [ApInfS] == '\n') {
            ApInfS++; HayLecPend = false; break;
         }

         else if (InfLec [ApInfS] == '\b') {
            ApInfS++;

            if (NumCar > 0) {
               NumCar--;
               // Backspace puts back the fill character, '*' or blank, that IniLeerPBase laid
               // down.
               Texto [RenLec][ColLec+NumCar] = CarRelleno;
               NumBack++;
            }

            continue;
         }

         char CarTec = InfLec[ApInfS];
         // No echo shows '-' on screen, while the typed character goes to LecNOE.
         if (IndNOE) CarTec = '-';

         Texto [RenLec][ColLec+NumCar] = CarTec;

         if (IndNOE) LecNOE [NumCar] = InfLec [ApInfS];

         NumCar++; ApInfS++;

         // A full field ends the read without needing a newline.
         if (LonLec == NumCar) {
            // Lectura completa
            HayLecPend = false; break;
         }
      }

      // The repaint width adds one cell per backspace and half a cell for the caret, because
      // erased text may now be shorter than what is on screen.
      String SX = new String (Texto[RenLec], ColLec, LonLec);

      // Cálculos para el refresco
      int AvanceSX = Pantalla.FM8.stringWidth (SX) +
        NumBack * Pantalla.AvanceX8 + Pantalla.AvanceX8 / 2;
      // The caret sits after the typed prefix, measured in pixels.
      DespC = Pantalla.FM8.stringWidth (SX.substring (0, NumCar));

      repaint (ColLec * Pantalla.AvanceX8, RenLec * Pantalla.AvanceY8,
        AvanceSX, Pantalla.AvanceY8);
   }

   // Redefinición de la rutina que pinta el Componente
   public void paintComponent (Graphics g) {
      boolean IndT = false;
      int ColI = 0;
      int TipoEfe = ParmSis.SacarTipoEfe (true);

      // En arranque, salir
      if (Pantalla.FontPS == null) return;

      super.paintComponent(g);

      // Pintar Pantalla de Color
      if (! Fondo || TipoEfe == 0) {
         g.setColor (Pantalla.TColorDes[Pantalla.NumColDesFondo]);
         g.fillRect (0, 0, Pantalla.PBx, Pantalla.PBy);
      }

      // Degradado
      if (Fondo && TipoEfe == 1) {
         GradientPaint GP = new GradientPaint (Pantalla.PBx / 2, 0,
           Pantalla.TColorDes[Pantalla.NumColDesFondo],
           Pantalla.PBx / 2, Pantalla.PBy - 1,
           Pantalla.TColorDesI[Pantalla.NumColDesFondo]);

         Graphics2D g2d = (Graphics2D) g;
         g2d.setPaint (GP);
         Rectangle RR = new Rectangle (0, 0, Pantalla.PBx, Pantalla.PBy);
         g2d.fill (RR);
      }

      // Permuta progresiva
      if (Fondo && TipoEfe > 1) {
         BufferedImage BI = null;
         int NF = (Pantalla.NumColDesFondo == 0 ?
           ParmSis.SacarNumColFondo() + 2 : Pantalla.NumColDesFondo);

         BI = ParmSis.SacarEfecto (NF, TipoEfe - 1);

         // The effect image is tiled as 8x8 squares across the whole panel.
         Rectangle r =  new Rectangle (0, 0, 8, 8);
         Graphics2D g2d = (Graphics2D) g;
         g2d.setPaint ( new TexturePaint (BI, r));
         Rectangle RR = new Rectangle (0, 0, Pantalla.PBx, Pantalla.PBy);
         g2d.fill (RR);
      }

      // Pintar texto
      // IndT indica si se está dentro una palabra
      // ColI (para IndT = true) indica
      // dónde empieza la palabra
      g.setColor (Pantalla.TColorDes[Pantalla.NumColDesLetras]);
      g.setFont (Pantalla.FontP8);
      for (int i = 0; i < 24; i++) {
         IndT = false;
         for (int j = 0; j < 80; j++) {
            // Cuando hay nuevo carácter
            if (Texto[i][j] != 0 && ! IndT) {
               ColI = j;
               IndT = true;
            }

            // Si se encara línea,
            // puede pintarse
            if ((Texto[i][j] == 0) && IndT) {
               g.drawChars (Texto[i], ColI, (j - ColI),
                  ColI * Pantalla.AvanceX8,
                  Pantalla.DesfB8 + i * Pantalla.AvanceY8);
               IndT = false;
            }
         }

         // Draws a run that reaches column 79 without a closing zero.
         if (IndT) {
            g.drawChars (Texto[i], ColI, (80 - ColI),
               ColI * Pantalla.AvanceX8,
               Pantalla.DesfB8 + i * Pantalla.AvanceY8);
         }
      }

      // Pintar el Caret
      if (PonerCaret & Visible) {
         g.setColor (Pantalla.ColorCaret);

         g.fillRect (ColLec * Pantalla.AvanceX8 + DespC,
            RenLec * Pantalla.AvanceY8 + 2, 2, Pantalla.AvanceY8 - 4);
      }

      // Pintar imagen
      if (IcoE != null) IcoE.paintIcon (this, g, IcoX, IcoY);
   }

   public Dimension getPreferredSize() {
      return new Dimension (Pantalla.PBx, Pantalla.PBy);
   }
   public Dimension getMinimumSize() {
      return getPreferredSize();
   }
   public Dimension getMaximumSize() {
      return getPreferredSize();
   }

   public void keyTyped (KeyEvent e) {
      // Validar tecla
      char Tecla = e.getKeyChar();

      // Only backspace, newline and codes 32 to 256 are queued.
      boolean Accion =
         (Tecla == '\b') |
         (Tecla == '\n') |
         (Tecla >= 32 & Tecla <= 256);

      if (! Accion) return;

      // Por seguridad
      if (ApInfE > 0 && ApInfE == ApInfS) {
         ApInfS = 0;
         ApInfE = 0;
      }

      // With the buffer full, further keys are dropped.
      if (ApInfE >= MaxInf) return;

      InfLec[ApInfE] = Tecla; ApInfE++;

      // Avisar para que se pueda adelantar información
      InfaTexto (false);
   }

   public void keyPressed (KeyEvent e) {}
   public void keyReleased (KeyEvent e) {}
}
