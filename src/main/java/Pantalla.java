/*
 * Runs the main application window. On construction it fills the static colour tables, cursors and
 * a hatch texture, then picks a font size so the base panel fits the screen, and centres the
 * window. Between InicioPSxxyy and FinPSxxyy a screen session exists. During it there are up to 64
 * areas in Ven, up to 1000 registered images in Vima, a Teclas strip on the base panel, and
 * send-mode flags read from ParmSis. Callers address areas by index 0..63 and get false or an
 * error byte on a bad or unused index. The ...Term methods are polled, and each poll counts down
 * timers shared in VS.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/******************************************************************************/

/** Ventana principal de la pantalla del sistema.                              */

class Pantalla extends JFrame implements ActionListener {

  private static final long serialVersionUID = 1;

  /**
   * Kept static so other classes read the current measurements directly. FontP8/FM8 are the
   * 80-column set that FinPSxxyy restores. FontPS/FMS are the base set. FontPX/FMX equal the base
   * set while measuring, but FinPSxxyy sets them to the two-point-smaller SFontPX.
   */
  static Font FontP8, SFontPX, FontPS, FontPX, FontTA;
  static FontMetrics FM8, SFMX, FMS, FMX, FMTA;
  /**
   * Cell width and height of an 80 x 24.5 grid stretched to fill the base panel, plus the baseline
   * offset (leading + ascent) of that font.
   */
  static int AvanceX8, AvanceY8, DesfB8;                             // Imagen
  /**
   * DesfB is the base font baseline offset, AvanceME the menu bar height, and DesfBTA the baseline
   * offset of the TA font.
   */
  static int DesfB, AvanceME, DesfBTA;                               // Medida
  /**
   * Float cell size in pixels of the current grid; CambioRenCol stretches it so TColP x TRenP
   * cells divide the panel exactly.
   */
  static float AvanceX, AvanceY;                                     // Pantalla
  /**
   * TColor holds basic colour k at index k. In TColorDes and TColorDesI the same colour sits at
   * k+2, because slots 0 and 1 hold the background and letter colours.
   */
  static Color[] TColor, TColorDes, TColorDesI;                      // Colores
  static Color ColorCaret, TColorTI, TColorTF;
  static TexturePaint TPsb;                                          // Textura
  static Cursor[] TipoCursor;                             // Tipos de Cursores
  /**
   * InsPSx/InsPSy are the frame decoration around the base panel, x0/y0 the top-left corner that
   * centres the window, and PBx/PBy the base panel size.
   */
  static int InsPSx, InsPSy, x0, y0, PBx, PBy;        // Tamaño de la pantalla
  /**
   * Set only by WindEv; because the close operation does nothing, closing the window is reported
   * solely through this flag.
   */
  static boolean FinModulo;                          // Terminación del proceso

  static int NumColDesFondo;                    // Para buscar el color Fondo
  static int NumColDesLetras;                   // Para buscar el color Letra
  static int TColP, TRenP; // Número de columnas y renglones de la P de Sistema

  private Image icosis;               // Icono de la pantalla
  /**
   * Result of lmi.FinLMI kept for InfoLMI: 0 means the editor is still running, negative is
   * reported as an error, and above 1 as a problem code.
   */
  private int IndLMI;                 // Indicador LMI
  private IMA LecModIMA;              // Imagen en lectura/modificación

  /**
   * Set in InicioPSxxyy from ParmSis.SacarEnvio: CXC alone by default, CXC with IF9 for "CF9",
   * none for "BL", only BLA for "BLA".
   */
  static boolean CXC, IF9, BLA;                          // Modalidad de envío
  /**
   * Index of the area whose R lines are currently marked, or -1 when none is marked.
   */
  private int NaR;                          // Área con líneas R marcadas
  private MenuSis MEN;                                    // Menu de la pantalla
  private PBase PB;                                        // La pantalla Base
  private JLayeredPane LP;                                  // El layeredPane
  public Temporal TEM;                                          // Temporal
  public Teclas Tec;                                  // Teclas de la pantalla
  /**
   * 64 slots created by InicioPSxxyy and nulled by FinPSxxyy; every area method indexes it
   * directly.
   */
  public VS[] Ven;                                     // Áreas de la pantalla
  public IMAE[] Vima;                                  // Imágenes registradas
  public LMI lmi;            // Editor de imágenes que realiza LM correspondie.

  /**
   * Snapshot taken by SalvarEP and put back by RestaurarEP.
   */
  private int SalvarNCDF, SalvarNCDL;   // Para Salvar valores de EntornoPant
  private boolean SalvarCXC, SalvarIF9, SalvarBLA;
  private int SalvarTColP, SalvarTRenP;
  private Color[] STColor, STColorDes, STColorDesI;
  private int SNaR; private float SAvanceX, SAvanceY;

  /**
   * Order matters here: colour tables first, because sacarCC and the texture read TColor; then the
   * measurements; then a show-and-measure pass to learn the real frame decoration.
   */
  Pantalla() {                                               // Constructor ***

    setTitle("Sisinf Internet");
    // Closing is left to the caller, which polls FinModulo and then calls FinPantalla.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    MEN     = new MenuSis(this);
    PB      = new PBase();
    // Tec, Ven and Vima stay null until InicioPSxxyy, so the area, key and image methods require
    // an active session.
    TEM     = null;
    Tec     = null;
    Ven     = null;
    Vima    = null;
    getContentPane().add(PB);
    // Areas placed at a level by Funcion go into this layered pane rather than the base panel.
    LP      = getLayeredPane();

// Inicializar las Pantallas

    FinModulo = false;
    // Default grid of 80 columns and 23 rows, also restored by FinPSxxyy.
    TColP = 80;
    TRenP = 23;
    // The Des tables get two more slots than TColor because their colours are shifted up by two.
    TColor    = new Color[MenuSis.Colores.length + 50];
    TColorDes = new Color[MenuSis.Colores.length + 52];
    TColorDesI= new Color[MenuSis.Colores.length + 52];
    DefinirColores();
    ColorCaret = sacarCC(ParmSis.SacarNumColFondo(),
                         ParmSis.SacarNumColLetras());
    TColorTI   = new Color(180, 180, 180);
    TColorTF   = new Color(255, 255, 255);

    // Builds a 3x3 tile from TColor[7] with a stroke in TColor[0]; TexturePaint repeats it to give
    // a hatched fill.
    BufferedImage BI = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2dBI = BI.createGraphics();
    g2dBI.setColor(TColor[7]);
    g2dBI.fillRect(0, 0, 3, 3);
    g2dBI.setColor(TColor[0]);
    g2dBI.drawLine(1, 2, 2, 3);
    Rectangle r = new Rectangle(0, 0, 3, 3);
    TPsb = new TexturePaint(BI, r);

    // 0 and 1 select the system background and letter colours stored in slots 0 and 1 of the Des
    // tables.
    NumColDesFondo = 0;
    NumColDesLetras= 1;
    // Cursor indices: 0 default, 1 text, 2 hand, 3 wait.
    TipoCursor = new Cursor[4];
    TipoCursor[0] = new Cursor(Cursor.DEFAULT_CURSOR);
    TipoCursor[1] = new Cursor(Cursor.TEXT_CURSOR);
    TipoCursor[2] = new Cursor(Cursor.HAND_CURSOR);
    TipoCursor[3] = new Cursor(Cursor.WAIT_CURSOR);
    setCursor(TipoCursor[0]);
    setResizable(false);
    // As an applet the icon is fetched relative to the code base; otherwise it is loaded as a
    // class-path resource next to Sisinf.
    if (Sisinf.EsApplet)
      icosis = Sisinf.SIS.getImage(Sisinf.SIS.getCodeBase(), "els.gif");
    else
      icosis= Sisinf.SIS.getToolkit().getImage(Sisinf.class.getResource("els.gif"));
    setIconImage(icosis);

//    Obtener los tamaños iniciales

    addWindowListener(new WindEv());
    // First pass guesses the decoration as 40 x 80 so DefinirMedidas can size the panel before the
    // real frame size is known.
    InsPSx  = 40;                                          // Tamaños iniciales
    InsPSy  = 80;
    this.DefinirMedidas();
    this.pack();
    this.setVisible(true);
    // After showing, decoration = window size minus panel size; for example a 660 x 520 window
    // around a 640 x 480 panel gives 20 x 40.
    InsPSx  = this.getWidth() - PBx;
    InsPSy  = this.getHeight()- PBy;
    // Second pass recomputes font and centring with the real decoration, then applies the bounds.
    this.DefinirMedidas();
    this.setBounds(x0, y0, InsPSx + PBx, InsPSy + PBy);
    PB.setBounds(0, 0, PBx, PBy);
    PB.revalidate();
    // The menu bar height is stored for other classes that need to offset by it.
    Rectangle RM = MEN.SacarMenu().getBounds();
    AvanceME = RM.height;

  } // Pantalla                                                      ***********

  void FinPantalla() {                                        // Fin Pantalla ***

//    Cerrar la ventana de la pantalla

    this.dispose();
    // The icon is released after dispose, and the shared texture is cleared with the instance
    // references.
    icosis.flush();
    TPsb = null;
    MEN = null;
    PB  = null;
    TEM = null;

  } // FinPantalla                                                  ***********

  /**
   * Creates the Temporal lazily once; InicioPSxxyy and FinPSxxyy reset TEM to null so the next
   * call builds a fresh one.
   */
  public void InicioTEM() {                         // Inicio TEM            ***

    if (TEM == null) TEM = new Temporal(this);
  }

  public PBase SacarPBase() { return PB; }

  /**
   * The three colour tables are kept as references, not copies, so RestaurarEP brings back the
   * same array objects with whatever entries they hold at that time.
   */
  public void SalvarEP() {                                   // Salvar EnPant ***

    SalvarNCDF = NumColDesFondo; SalvarNCDL = NumColDesLetras; SalvarCXC = CXC;
    SalvarIF9  = IF9; SalvarBLA = BLA; SalvarTColP = TColP; SalvarTRenP = TRenP;
    STColor    = TColor; STColorDes = TColorDes; STColorDesI = TColorDesI;
    SAvanceX   = AvanceX; SAvanceY  = AvanceY; SNaR = NaR;
  }

  /**
   * Meaningful only after SalvarEP; before it every saved field still has its default value.
   */
  public void RestaurarEP() {                           // Restaurar Salvar EnPant

    NumColDesFondo =  SalvarNCDF; NumColDesLetras= SalvarNCDL; CXC = SalvarCXC;
    IF9 = SalvarIF9; BLA = SalvarBLA; TColP = SalvarTColP; TRenP = SalvarTRenP;
    TColor = STColor; TColorDes = STColorDes; TColorDesI = STColorDesI;
    AvanceX = SAvanceX; AvanceY = SAvanceY; NaR = SNaR;
  }

  private void DefinirColores() {                               // DefinirColores

    // ValEfe shifts the adjusted table. Color rejects components outside 0..255, and 192+ValEfe
    // for grey k=7 and 0+ValEfe for black must stay in range, so ValEfe must lie in 0..63.
    int ValEfe = ParmSis.SacarValEfe(true);

                                  // Componentes de los 16 colores básicos
    int[] rojos  = {   0,   0,   0,   0,
                     128, 128, 170, 192,
                     128,   0,   0,   0,
                     255, 255, 255, 255};
    int[] verdes = {   0,   0, 128, 128,
                       0,   0,  85, 192,
                     128,   0, 255, 255,
                       0,   0, 255, 255};
    int[] azules = {   0, 128,   0, 128,
                       0, 128,   0, 192,
                     128, 255,   0, 255,
                       0, 255,   0, 255};
    for (int k = 0; k < 16; k++) {
      TColor[k] = new Color(rojos[k], verdes[k], azules[k]);
      // Basic colour k is copied unchanged into TColorDes at k+2.
      TColorDes[k+2] = TColor[k];
    }
    // Slots 0 and 1 mirror the system background and letter colours, so areas can use the numbers
    // 0 and 1 for "system colour".
    TColorDes[0] = TColor[ParmSis.SacarNumColFondo()];
    TColorDes[1] = TColor[ParmSis.SacarNumColLetras()];

    for (int k = 0; k < 16; k++) {
      int cr = rojos[k]; int cv = verdes[k]; int ca = azules[k];
      // Black gets ValEfe added to every component. Colours 9..15 get ValEfe taken from each
      // component equal to 255. Colours 1..8 get it added to each nonzero component. With ValEfe
      // 40, (128,0,0) becomes (168,0,0) and (255,0,0) becomes (215,0,0).
      if (k==0) {
          cr += ValEfe; cv += ValEfe; ca += ValEfe; }
        else if (k > 8) {
          if (cr==255) cr = cr - ValEfe;
            if (cv==255) cv = cv - ValEfe;
            if (ca==255) ca = ca - ValEfe; }
            else {
                if (cr!=0) cr = cr + ValEfe; if (cv!=0) cv = cv + ValEfe;
                if (ca!=0) ca = ca + ValEfe;
        }
      TColorDesI[k+2] = new Color( cr, cv, ca );
    }

    // Same system-colour mirroring as TColorDes, read at the +2 shifted index.
    TColorDesI[0] = TColorDesI[ParmSis.SacarNumColFondo()  + 2];
    TColorDesI[1] = TColorDesI[ParmSis.SacarNumColLetras() + 2];

  }

  /**
   * Writes the same index nrgb in all three tables. The adjusted colour uses lightness
   * (max+min)/2: (0,0,200) gives 100, below 128, so it is brightened; (200,200,0) gives 100 too;
   * (255,255,0) gives 127, still brightened.
   */
  public void DefColorRGB(int nrgb, int rojo, int verde, int azul) {

    TColor    [nrgb] = new Color(rojo, verde, azul);
    TColorDes [nrgb] = TColor[nrgb];
    if ((Math.max(Math.max(rojo, verde), azul) +
         Math.min(Math.min(rojo, verde), azul)) / 2 < 128)
                    TColorDesI[nrgb] = TColor[nrgb].brighter();
                    else
                      TColorDesI[nrgb] = TColor[nrgb].darker();

  }

  public static Color sacarCC(int numFondo, int numLetras) {// SacarColor Caret

    // Maps a background colour number 0..15 to the caret colour number: 15 for entries 0-5, 8, 9,
    // 12 and 13, and 0 for the rest left unset.
    byte[] ConvCaret = new byte[16];
    ConvCaret[0] = 15; ConvCaret[1] = 15; ConvCaret[2] = 15; ConvCaret[3] = 15;
    ConvCaret[4] = 15; ConvCaret[5] = 15; ConvCaret[8] = 15; ConvCaret[9] = 15;
    ConvCaret[12]= 15; ConvCaret[13]= 15;

    // A negative argument means "use the system colour number"; other values must lie in 0..15 or
    // the table index fails.
    if ( numFondo < 0 ) numFondo = ParmSis.SacarNumColFondo(); // Neg.: del sistema
    if ( numLetras < 0) numLetras= ParmSis.SacarNumColLetras();

      int k = ConvCaret[numFondo];
    // Moves the caret off the letter colour. For example background 7 maps to 0; if letters are
    // also 0, colour 1 is used. Background 1 maps to 15; if letters are 15, colour 14 is used.
    if (numLetras == k && k == 0 ) k = 1; // Evitar que el caret coincida con la letra
    if (numLetras == k && k ==15 ) k = 14;

    return TColor[k];

  }

  /**
   * First loop: largest size from 40 down whose base panel fits the screen minus decoration. It
   * adds spare row height when room remains and centres the panel. Second loop: the 80-column
   * font, whose cells are then stretched to fill the panel.
   */
  private void DefinirMedidas() {                       // Definir Medida de PS

    String NomFont = ParmSis.SacarNomFont();
    int    EstFont = ParmSis.SacarEstFont();

// Reduce el tamaño de la letra hasta que la pantalla Base quepa en el área
// disponible y luego la centra.

    int DimX = ParmSis.SacarDimX() - InsPSx,
        DimY = ParmSis.SacarDimY() - InsPSy;
    int tamano;

    String Letras= new String(
      "QWERTYUIOPASDFGHJKLZXCVBNM1234567890");
    // Available space is the screen size from ParmSis minus the decoration in InsPSx/InsPSy.
    for (tamano = 40; tamano > 5; tamano--) { // Busca un tamaño para Base
      FontPS = new Font(NomFont, EstFont, tamano);
      FMS  = getFontMetrics(FontPS);
      FontPX = FontPS; FMX = FMS;                         // Medidas Iguales
      AvanceY = FMS.getHeight();                          // Medidas Base
      // stringWidth and length are both int, so the average width is truncated before being stored
      // as float.
      AvanceX = FMS.stringWidth(Letras)/Letras.length();
      // Height holds the configured rows plus one and a half extra rows; with AvanceY 20 and 24
      // rows that is 480+20+10 = 510.
      PBy = (int) ( AvanceY * ParmSis.SacarRen() + AvanceY + AvanceY / 2.0f);
      PBx = (int) (AvanceX  * ParmSis.SacarCol());
      DesfB = FMS.getLeading() + FMS.getAscent();
      // Size 6 is the last one tried and is accepted even if it does not fit, so the loop always
      // ends by break and x0/y0 are always set.
      if ( tamano != 6 && ( PBx > DimX | PBy > DimY ) ) continue;
      // Adds 2 px per row if that still fits, else 1 px. For example 24 rows, PBy 510, DimY 600:
      // 510+48+1.5 = 559.5 < 600, so AvanceY grows by 2.
      if ( PBy + 2*ParmSis.SacarRen() + 1.50 < DimY ) {
            AvanceY = AvanceY + 2.0f;
            PBy = (int) ( AvanceY * ParmSis.SacarRen() + AvanceY + AvanceY / 2.0f);
      } else if ( PBy + ParmSis.SacarRen() + 1.5 < DimY ) {
           AvanceY = AvanceY + 1.0f;
           PBy = (int) ( AvanceY * ParmSis.SacarRen() + AvanceY + AvanceY / 2.0f); }
      // Centring offsets are clamped at 0 so a panel wider or taller than the screen starts at the
      // corner.
      x0 = (DimX - PBx) / 2;
      if ( x0 < 0 ) x0 = 0;
      y0 = (DimY - PBy) / 2;
      if ( y0 < 0 ) y0 = 0;
      break;
    }

    for (tamano = 40; tamano > 4; tamano--) { // Busca las medidas para 80 columnas
      FontP8 = new Font(NomFont, EstFont, tamano);
      FM8 = getFontMetrics(FontP8);
      SFontPX = new Font(NomFont, EstFont, tamano - 2);
      SFMX = getFontMetrics(SFontPX);
      AvanceY8 = FM8.getHeight();
      AvanceX8 = FM8.stringWidth(Letras)/Letras.length();
      DesfB8 = FM8.getLeading() + FM8.getAscent();
      // Accepts the first size whose 80 x 24.5 cells fit the panel, or size 5 unconditionally. The
      // cells are then stretched: PBx 640 gives AvanceX8 = 8, and PBy 510 gives AvanceY8 = 20.
      if ( tamano == 5 | ( 80*AvanceX8 <= PBx & 24.5*AvanceY8 <= PBy ) ) {
           AvanceX8 = PBx / 80;
           AvanceY8 = (int) (PBy / 24.5);
           break; }
    }

  }

  /**
   * Picks the largest font from 40 down whose height is strictly below ta times the base row
   * height. It returns that font's average width relative to AvanceX. With AvanceY 20 and ta 0.8
   * the height must be under 16. If no size qualifies, size 6 remains.
   */
  public float DefinirMedidasTA(float ta) {              // Definir Medida TA

    String NomFontTa = ParmSis.SacarNomFont();
    int    EstFontTa = ParmSis.SacarEstFont();
    int    tamano;

    for (tamano = 40; tamano > 5; tamano--) {
      FontTA = new Font(NomFontTa, EstFontTa, tamano);
      FMTA = getFontMetrics(FontTA);
      int AvanceYTa = FMTA.getHeight();
      DesfBTA = FMTA.getLeading() + FMTA.getAscent();
      if ( AvanceY * ta > AvanceYTa ) break;
    }
                                         // Ancho medio de los caracteres
    String Letras = new String("WMqwertyuiopasdfghjklzxcvbnm1234567890");
    int AvanceXTa = FMTA.stringWidth(Letras)/Letras.length();
    return (float) AvanceXTa / AvanceX;          // Tam. Aproximado TA

  }

  /**
   * Order matters: CambioRenCol reads PBx, PBy and AvanceY8 from DefinirMedidas. Keys and areas
   * are told to remeasure last. The null checks let this run outside a session too.
   */
  public void CambioMedidasPS() {                     // Cambio Medidas de PS

    DefinirColores();
    DefinirMedidas();
    setBounds(x0, y0, InsPSx + PBx, InsPSy + PBy);
    PB.setBounds(0, 0, PBx, PBy);
    CambioRenCol();
    PB.revalidate();
    PB.repaint(0, 0, PBx, PBy);
    if (Tec != null) Tec.MedidaTeclas();
    if (Ven != null) {
        for (int i = 0; i < Ven.length; i++) {
           if (Ven[i] != null) Ven[i].CambioMedidaVS();
        }
    }

  }

  public void DefRenCol(int ren, int col) {             // DefinirRenglonColumna

    // Only stores the grid; it takes effect at the next CambioRenCol, through InicioPSxxyy or
    // CambioMedidasPS.
    TColP = col; TRenP = ren;

  }

  private void CambioRenCol() {                         // CambioRenglonColumna

    String NomFont = ParmSis.SacarNomFont();
    int    EstFont = ParmSis.SacarEstFont();
    int    tamano;

    // Usable height leaves one and a half 80-column rows off the panel; for example PBy 510 with
    // AvanceY8 20 leaves 480.
    float NPBy = PBy - AvanceY8 - (AvanceY8/2), NPBx = PBx;
    for (tamano = 40; tamano > 5; tamano--) {                     // Medida Base
      FontPS = new Font(NomFont, EstFont, tamano);
      FMS  = getFontMetrics(FontPS);
      FontPX = FontPS; FMX = FMS;                        // Medidas Predefinidas
      AvanceY = FMS.getHeight();
      String Letras= new String(
        "QWERTYUIOPASDFGHJKLZXCVBNM1234567890");
      AvanceX = FMS.stringWidth(Letras)/Letras.length();
      DesfB = FMS.getLeading() + FMS.getAscent();
      // Skips sizes whose cells do not fit TColP x TRenP. Once one fits, the cells are stretched
      // to divide the area exactly: 640 / 80 columns = 8.0. If no size fits, the loop ends with
      // size-6 metrics and no stretch.
      if ( NPBx < AvanceX * TColP | NPBy < AvanceY * TRenP ) continue;
      AvanceX = NPBx / TColP; AvanceY = NPBy / TRenP;
      break;
    }

  }

  @Override
  public void actionPerformed(ActionEvent e) {          // actionPerformed ***

    // MenuEvento returns true when the menu choice requires remeasuring the screen.
    if ( MEN.MenuEvento(e, this) ) CambioMedidasPS();

  }

  public void Actualiza() {                                  // Actualiza    ***

    CambioMedidasPS();

  }

/******************************************************************************/

  class WindEv extends WindowAdapter {      // Manejador Eventos de la Ventana ***

    /**
     * Only raises the flag; the window stays open until the caller reacts and calls FinPantalla.
     */
    @Override
    public void windowClosing(WindowEvent e) { FinModulo = true; }

  }

/******************************************************************************/

  void InicioPSxxyy(int cf, int cl, String lp) {         // Inicio PS xx,yy ***

    // cf and cl index the shifted tables, so 0 and 1 select the system colours.
    NumColDesFondo = cf;
    NumColDesLetras= cl;
    setBackground(TColorDesI[NumColDesFondo]);
    setTitle(lp);
    PB.BorrarPBase();
    // The defaults are set first so an unrecognised send mode leaves CXC alone.
    CXC = true; IF9 = false; BLA = false;
    if ( ParmSis.SacarEnvio().compareTo("CF9" ) == 0 )
      { CXC= true;  IF9 = true;  BLA = false; }
    if ( ParmSis.SacarEnvio().compareTo("BL" ) == 0 )
      { CXC= false; IF9 = false; BLA = false; }
    if ( ParmSis.SacarEnvio().compareTo("BLA" ) == 0 )
      { CXC= false; IF9 = false; BLA = true; }

    // The grid stored by DefRenCol is applied before any area is defined.
    CambioRenCol();                                     // Columna / Renglón PS

    TEM = null;
    Ven = new VS[64];
    Vima= new IMAE[1000];

    Tec = new Teclas();
    // The key strip is added hidden and laid out before being shown.
    Tec.setVisible(false);
    PB.add(Tec); validate();
    Tec.setVisible(true);

    // No area has marked R lines at the start of a session.
    NaR = -1;

  } // InicioPSxxyy                                                 ***********

  /**
   * Requires an active session, since Tec, Ven and Vima are dereferenced.
   */
  void FinPSxxyy() {                                          // Fin PS xx,yy ***

    NumColDesFondo = 0;                 // Datos por omisión (sin entorno pant.)
    NumColDesLetras= 1;
    setTitle("Sisinf Internet");

    TEM = null;
    Tec.Estado(0);
    PB.remove(Tec);
    Tec = null;

    int i;
    // Each area is removed from both the layered pane and the base panel, because Funcion adds
    // areas to the former and DespAreaError to the latter.
    for (i = 0; i < Ven.length; i++)                            // Anular las Areas ***
       if (Ven[i] != null) {
          LP.remove(Ven[i]);
          PB.remove(Ven[i]);
          Ven[i] = null;
    }
    Ven = null; validate();

    for (i = 0; i < Vima.length; i++)                   // Anular las IMA ***
       if (Vima[i] != null) Vima[i] = null;
    Vima = null;

// Volver a las medidas de 80 columnas y 23 renglones
    FontPS  = FontP8; FMS = FM8; FontPX  = SFontPX; FMX = SFMX;
    AvanceX = AvanceX8; AvanceY = AvanceY8; DesfB = DesfB8;
    TColP = 80; TRenP = 23;

    System.gc();

  } // FinPSxxyy                                                    ***********


  /**
   * The slot must be in 0..63 and free. Inf[0] selects the area class, and unknown types return
   * false with the slot left empty. When ParmSis defines colours for the type, Inf[14..20] in the
   * caller's array are overwritten with those numbers plus 2 to match the shifted tables.
   */
  boolean DefinirArea(int na, byte[] Inf, boolean cx, int Op25ta) {

//    Definición del Área de la Pantalla según su tipo

    if (na < 0 || na > 63 || Ven[na] != null) return false;

    int Tipo = Inf[0];
    if ( ParmSis.HayColor(Tipo) ) {
      int[] TC = ParmSis.ColorArea(Tipo);
      for (int i = 0; i < 7; i++) Inf[i + 14] = (byte) (TC[i] + 2); }

    if (Tipo == 1 | Tipo == 2) {
      Ven[na] = new VSRC(Inf, this, Tipo==2, cx, Op25ta);
      return true;

    } else if (Tipo == 8) {
      Ven[na] = new VST (Inf); return true;

    } else if (Tipo == 5) {
      Ven[na] = new VSErr(Inf); return true;

    } else if (Tipo == 11) {
      Ven[na] = new VSSel(Inf); return true;

    } else if (Tipo == 3) {
      Ven[na] = new VSMOP(Inf); return true;

    } else if (Tipo == 4) {
      Ven[na] = new VSMVA(Inf, cx); return true;

    } else if (Tipo == 9) {
      Ven[na] = new VSIMA(Inf); return true;

    } else if (Tipo ==12) {
      Ven[na] = new VSMAR(Inf); return true;
    }

    return false;

  }

  /**
   * Normal lines go into any free slot of Area.Linea. R lines use at most 8 slots, counted by TLR.
   * Both fail on an occupied slot rather than replacing it.
   */
  boolean DefinirLinea(int na, int nl, byte[] Inf, boolean Normal) {

//    Definición de una línea normal o de una línea R del área

    if (Normal) {
      if ( na < 0 || na > 63 || Ven[na] == null ) return false;
      if ( nl < 0 || nl >= Ven[na].Area.Linea.length ||
           Ven[na].Area.Linea[nl] != null )     return false;

      Ven[na].Area.Linea[nl] = new LS(Inf, Ven[na].Area.ta);

    } else {
      if (na < 0 || na > 63 || Ven[na] == null) return false;
      if (nl < 0 || nl >= 8 || Ven[na].Area.LineaR[nl] != null) return false;

      // TLR is raised before the limit check, so a refused ninth R line still leaves the count
      // increased.
      Ven[na].Area.TLR++;
      if (Ven[na].Area.TLR > 8) return false;
      Ven[na].Area.LineaR[nl] = new LS(Inf, Ven[na].Area.ta);
    }
    return true;

  }

  /**
   * Only fills an empty field slot; CambiarCampo is the path for replacing the contents of an
   * existing one.
   */
  boolean DefinirCampo(int na, int nc, byte[] Inf) {

    if (na < 0 || na > 63 || Ven[na] == null)                return false;
    if (nc < 0 || nc >= Ven[na].Area.Campo.length ||
        Ven[na].Area.Campo[nc] != null)                     return false;

    Ven[na].Area.Campo[nc] = new CS(Ven[na],Inf);
    return true;

  }

  boolean BorrarCampos(int na) {

    if (na < 0 || na > 63 || Ven[na] == null)                return false;

    // Flags the area for a full rewrite so EscPend repaints it after its fields are cleared.
    Ven[na].Escribir = true; Ven[na].Todo    = true;
    Ven[na].BorrarCampos();
    return true;

  }

  boolean CambiarCampo(int na, int nc, byte[] Inf) {

    if (na < 0 || na > 63 || Ven[na] == null)                return false;
    if (nc < 0 || nc >= Ven[na].Area.Campo.length ||
        Ven[na].Area.Campo[nc] == null)                     return false;

    Ven[na].Escribir=true;
    Ven[na].Area.Campo[nc].Cambio(Inf);
    return true;

  }

  /**
   * nf codes: 1 removes from the layered pane with level -1; 2 checks Revisar, then adds at level
   * niv and focuses; 3-7 toggle visibility and enabled state; 8 forces a full redraw; 9 clears the
   * slot so DefinirArea can reuse it. Other codes return false.
   */
  boolean Funcion(int na, int nf, int niv) {

    if (na < 0 || na > 63 || Ven[na] == null) return false;

    switch(nf) {
      case 1 :                                              // Quitar el área ***
        Ven[na].setVisible(false);
        LP.remove(Ven[na]);
        Ven[na].Nivel = -1;
        Ven[na].Escribir=false; Ven[na].Todo=false;
        return true;
      case 2 :                                      // Poner el área en el nivel
        if (!Ven[na].Revisar())      return false;
        Ven[na].Escribir=true; Ven[na].Todo=true;
        Ven[na].Nivel = niv;
        LP.add(Ven[na], new Integer(niv));
        Ven[na].setEnabled(true);
        Ven[na].setVisible(true);
        Ven[na].requestFocus();
        return true;
      case 3 : Ven[na].setVisible(false);          return true;   // Ocultar
      case 4 : Ven[na].setVisible(true);           return true;   // Mostrar
      case 5 : Ven[na].setEnabled(true);           return true;   // Habilitar
      case 6 : Ven[na].setEnabled(false);          return true;   // Inhabilitar
      case 7 : Ven[na].setVisible(false);                          // Ocultar e Inh.
               Ven[na].setEnabled(false);          return true;
      case 8 : Ven[na].Todo=true;
               Ven[na].setEnabled(true);
               Ven[na].setVisible(true);           return true;   // Redibujar
      case 9 : Ven[na] = null;                     return true;   // Eliminar
    }
    return false;

  }

  void CambioPantalla(int tipo) {                         // Activar la Pantalla

    // MaxNiv starts at 0, so areas with level -1, taken off by Funcion 1, never raise it.
    int MaxNiv = 0;
    boolean HayArea = true, MayMen = true;
    int Ren, RenAct;

    for (int i = 0; i < Ven.length; i++)
       if (Ven[i] != null) if (Ven[i].Nivel > MaxNiv) MaxNiv = Ven[i].Nivel;

    // For tipo 0 the top-level areas are visited by increasing start row Area.R, and PintarMayMen
    // alternates per distinct row. Rows 2, 2, 5, 9 give true, true, false, true. 99 is the "none
    // found" sentinel, so rows of 99 or more are never visited.
    if (tipo == 0) {
      RenAct = -1;
      while ( HayArea ) {
       Ren = 99;
       for (int i = 0; i < Ven.length; i++)
          if (Ven[i] != null && Ven[i].Nivel == MaxNiv)
             if (Ven[i].Area.R >= RenAct && Ren > Ven[i].Area.R) Ren = Ven[i].Area.R;
       if (Ren == 99) HayArea = false;
          else {
         for (int i = 0; i < Ven.length; i++)
            if (Ven[i] != null) if (Ven[i].Nivel == MaxNiv)
            if (Ren == Ven[i].Area.R) Ven[i].PintarMayMen = MayMen;
         RenAct = Ren + 1;
         if (MayMen) MayMen = false; else MayMen=true;
       }
      }
    }

    // validate runs first so areas added by Funcion are laid out before EscPend paints them.
    validate(); EscPend();

  }

  void EscPend() {                           // Escribir las areas pendientes ***

    int i;
    // Only areas flagged Escribir are painted, and the key strip is reset to state 0 afterwards.
    for (i = 0; i < Ven.length; i++)                    // Escritura De Caracteres
       if (Ven[i] != null) if (Ven[i].Escribir) Ven[i].PintarArea();

    Tec.Estado(0);

  }


  boolean PonerTeclas(int na) {                           // Poner las Teclas ***

    if (na < 0 || na > 63 || Ven[na] == null) return false;
    // The key set shown always comes from the newly selected area.
    Tec.setTeclas(Ven[na].Area.Tecla);

    // Clears the mark on the previously marked area before marking a new one, so at most one area
    // shows its R lines.
    if ( NaR != -1) {
      if ( NaR < 0 | NaR > 63) return false;
        else if (Ven[NaR] != null)
               if ( Ven[NaR].Area.PLinR ) {
                    Ven[NaR].Area.PLinR = false;
                    if ( Ven[NaR].isVisible() ) Ven[NaR].repaint(); }
      NaR = -1;
    }
    if ( Ven[na].Area.TLR > 0 ) {
       NaR = na; Ven[NaR].Area.PLinR = true;
       Ven[NaR].repaint();
    }
    return true;

  }

  /**
   * Statuses from callers are shifted by 10 into the Teclas state numbers.
   */
  void Estado(int nf) { Tec.Estado(10+nf); }
  void NomArcEst(byte[] NomX) { Tec.NomArcEst(NomX); }

  boolean InicioLectura(int na) {                           // Inicio Lectura

    if (na < 0 || na > 63 || Ven[na] == null) return false;
    Ven[na].InicioLectura();
    return true;

  }

  /**
   * VSRC and VST accept ind 0..2 and VSSel only 0; other area types pass ind through unchecked.
   * The key state becomes 1 for ind 0 and 2 otherwise for text areas, and 3 for selection and menu
   * types.
   */
  boolean Lectura(int na, int ind, int ncar, byte[] Inf) {             // Lectura

    if (na < 0 || na > 63 || Ven[na] == null) return false;
    if ( Ven[na] instanceof VSRC &
        (ind ==0 | ind==1 | ind==2)==false ) return false;
    if ( Ven[na] instanceof VST &
        (ind ==0 | ind==1 | ind==2)==false) return false;
    if ( Ven[na] instanceof VSSel && ind !=0) return false;
    if ( Ven[na] instanceof VSRC ) {
      if (ind == 0) Tec.Estado(1); else Tec.Estado(2); }
    if ( Ven[na] instanceof VST ) {
      if (ind == 0) Tec.Estado(1); else Tec.Estado(2); }
    if ( Ven[na] instanceof VSSel ) Tec.Estado(3);
    if ( Ven[na] instanceof VSMOP)  Tec.Estado(3);
    if ( Ven[na] instanceof VSMVA)  Tec.Estado(3);
    if ( Ven[na] instanceof VSMAR)  Tec.Estado(3);

    return Ven[na].Lectura(ind, ncar, Inf);

  }

  /**
   * Polled while reading; na is not range-checked and must be an area already validated. Tiempo
   * counts polls: 3 becomes 2, then 1, then 0, which fires PonerInf(15) and sets -1 so it cannot
   * fire again.
   */
  boolean LecturaTerm(int na) {                            // Lectura Terminada

//    Control de Tiempos

    if(VS.Tiempo > 0) VS.Tiempo--;
    if(VS.Tiempo==0) { VS.Tiempo=-1; VS.PonerInf(15); }
    Ven[na].ManejoCaret(1);
    return Ven[na].HayLec;
  }

  int PasaLectura(int na, byte[] Buf) {             // Pasar info de la lectura

    // The key strip is reset before the read data is handed over.
    Tec.Estado(0);
    return Ven[na].PasaLectura(Buf);

  }

  boolean DespAreaError(int na) {                       // Despliegue área Error

    if (na < 0 || na > 63 || Ven[na] == null) return false;
    Ven[na].InicioLectura();
    PB.add(Ven[na]); validate();
    Ven[na].Revisar();
    Ven[na].setVisible(true);
    Ven[na].repaint(); Ven[na].Escribir = false; Ven[na].Todo = true;
    return true;

  }

  boolean ConfirmarInicio(int na, int SegEsp) {                // ConfirmarInicio

    if (na < 0 || na > 63 || Ven[na] == null) return false;
    Tec.Estado(4);
    Ven[na].Confirmar(SegEsp);
    return true;

  }

  /**
   * Same poll countdown as LecturaTerm. The key strip returns to state 0 once confirmation ends.
   */
  boolean ConfirmarTerm(int na) {                            // Confirmar Termi.

    if(VS.Tiempo > 0) VS.Tiempo--;
    if(VS.Tiempo==0) { VS.Tiempo=-1; VS.PonerInf(15); }
    if(!Ven[na].HayCon) Tec.Estado(0);
    return Ven[na].HayCon;
}

  boolean PaginaInicio(int na, int TotPag, int SegEsp) {     // PaginaInicio TP
    if (na < 0 || na > 63 || Ven[na] == null) return false;
    return Ven[na].PaginaInicio(TotPag, SegEsp);
  }

  boolean PaginaInicio2(int na, int nsel, int posc, int icar) {// PaginaInicio2
    if ( na < 0 || na > 63 || Ven[na] == null ) return false;
    return Ven[na].PaginaInicio2(nsel, posc, icar);
  }


  boolean PaginaLeer(int na, int NumPag) {                 // PaginaLeer NumPag

    if (na < 0 || na > 63 || Ven[na] == null) return false;
    // Page reading requires VS.VSPag; without it no area type can page.
    if (VS.VSPag == null) return false;
    if (Ven[na] instanceof VSMVA) Tec.Estado(3);
    if (Ven[na] instanceof VSRC) Tec.Estado(4);
    if (Ven[na] instanceof VST) Tec.Estado(4);
    if (Ven[na] instanceof VSSel) Tec.Estado(5);
    return Ven[na].PaginaLeer(NumPag);

  }

  /**
   * Two countdowns: TEnvio reaching 0 fires PonerInf(11), while Tiempo reaching 0 is only disarmed
   * to -1.
   */
  boolean PaginaTerm(int na) {                               // Pagina Terminada

//    Control de Tiempos

    if(VS.TEnvio > 0) VS.TEnvio--;
    if(VS.TEnvio==0) { VS.TEnvio=-1; VS.PonerInf(11); }
    if(VS.Tiempo > 0) VS.Tiempo--;
    if(VS.Tiempo==0) { VS.Tiempo=-1; }
    if(!Ven[na].HayPag) Tec.Estado(0);
    return Ven[na].HayPag;

  }

  /**
   * Returns 1 for an index outside 0..999 and 2 for an occupied slot. Otherwise the result of
   * RevisarIMAE is returned, and the entry stays registered whatever that result is.
   */
  byte NuevaIMAE(int NumIma, int LonIma, byte[] InfIma) {
             // Revisar información - Abrir IMA -E
//    Vima[] tiene 1000 posiciones (0 a 999)

    if ( NumIma < 0 || NumIma >= Vima.length ) return 1;
    if ( Vima[ NumIma ] != null )             return 2;
    Vima[ NumIma ] = new IMAE(LonIma, InfIma);
    return Vima[ NumIma ].RevisarIMAE();

  }

  /**
   * Returns 0 when removed, 1 out of range, 2 empty, and 3 while UsosIMAE(0) reports a nonzero
   * count.
   */
  byte BorrarIMAE(int NumIma) {               // Borrar información - Cerrar IMA
 // Solo se puede borrar si no está en uso
    if ( NumIma < 0  || NumIma >= Vima.length ) return 1;
    if ( Vima[ NumIma ] == null ) return 2;
    if ( Vima[ NumIma ].UsosIMAE( 0 ) != 0 )  return 3;
    Vima[ NumIma ] = null;
    return 0;

  }

  boolean DefinirNumIMA(int na, int nc, int NumIma, boolean IndEA, // DefinirNumIMA
                        boolean IndER, int IndAC, int PorAce) {

    if (na < 0 || na > 63 || Ven[na] == null) {
       return false; }

    if (nc < 0 || nc >= Ven[na].Area.Campo.length ||
        Ven[na].Area.Campo[nc] == null) {
       return false; }

    if (NumIma < 0 || NumIma >= Vima.length) {
       return false; }
    if (Vima[NumIma] == null) {
       return false; }

      // Area colours are stored shifted by two, so subtracting 2 recovers the basic number. Values
      // below 2 give a negative number and fall back to the system background.
      int ColF = Ven[na].Area.Color[0] - 2;               // Color de Fondo
      if (ColF < 0) ColF = ParmSis.SacarNumColFondo();
    // Each field receives its own IMA built from the registered data, and the registered entry
    // counts one more use, which blocks BorrarIMAE.
    Vima[ NumIma ].UsosIMAE( 1 );       // Registra un uso más de la IMAE
    IMA ima = new IMA(Vima[NumIma].LonIMAE(), Vima[NumIma].InfIMAE());
    Ven[na].Area.Campo[nc].DefinirIMA(Ven[na], ima, Vima[NumIma], IndEA, IndER,
                                      IndAC, PorAce, ColF);
    Ven[na].Escribir = true;
    return true;

  }

  void LecModNumIMA( int TipoLM, int NumIma, String SLet, String SDis, int MedidaX,
            int MedidaY, int NumMar, int TipoMar, int DimMar, int CFMar,
            int CMMar, byte[] Buf )
  {
    // Reply is 7 bytes with Buf[0] = 7; Buf[1] stays 1 (error) unless the editor is started.
    Buf[0] = 7; Buf[1] = 1;               // Respuesta por omisión: error
    for (int i = 2; i < 7; i++) Buf[i] = 0;

    // TipoLM 1-2 need an empty slot and start from a blank IMA. TipoLM 3-5 need an existing entry
    // that ModIMAE allows to change, and start from a copy of it.
    if ( TipoLM < 1 | TipoLM > 5 ) return;
    if ( NumIma < 0 || NumIma >= Vima.length ) return;
    if ( TipoLM <= 2 ) if ( Vima[NumIma] != null    ) return;
    if ( TipoLM >= 3 ) if ( Vima[NumIma] == null    ) return;
    if ( TipoLM >= 3 ) if ( Vima[NumIma].ModIMAE()==false ) return;

    LecModIMA = null;
    if ( TipoLM <= 2 ) LecModIMA = new IMA();
    if ( TipoLM >= 3 ) LecModIMA = new IMA(Vima[NumIma].LonIMAE(),
                                           Vima[NumIma].InfIMAE());

    // The editor runs separately; completion is polled with TerminoLMI and then collected with
    // InfoLMI.
    lmi = new LMI(this);                             // Editor de la imagen
    lmi.LecModIMA(LecModIMA, TipoLM, MedidaX, MedidaY,
                  NumMar, TipoMar, DimMar, CFMar, CMMar, SLet, SDis);
    Buf[1] = 0;

  }

  boolean TerminoLMI() {                       // Terminó el Editor de Imas ***

    // The result is kept in IndLMI for InfoLMI.
    IndLMI = lmi.FinLMI();
    if ( IndLMI == 0 ) return false;
      else             return true;

  }

  void InfoLMI(byte[] Buf, int NumIma) {            // Información del Editor ***

    lmi = null; Buf[0] = 7; Buf[1] = 0;
    for (int i = 2; i < 7; i++) Buf[i] = 0;

    // Negative results report an error in Buf[1]. Results above 1 report code 21 in Buf[2]. Only 1
    // replaces the registered entry.
    if (IndLMI < 0) { LecModIMA = null; Buf[1] = 1; return; }
    if (IndLMI > 1) { LecModIMA = null; Buf[2] = 21; return; }
    Buf[2] = 0;               // No hubo problemas con la LMI, modificar la IMAE

    Vima[NumIma] = null;
    Vima[NumIma] = new IMAE(LecModIMA.LonIMA(), LecModIMA.InfIMA());
    LecModIMA = null;

    int lon = Vima[NumIma].LonIMAE();
    // Length is sent as four base-100 digits: 1234567 splits into 123 and 4567, giving Buf[3..6] =
    // 1, 23, 45, 67.
    int loni = lon / 10000, lond = lon % 10000;
    Buf[3] = (byte) (loni / 100); Buf[4] = (byte) (loni % 100);
    Buf[5] = (byte) (lond / 100); Buf[6] = (byte) (lond % 100);

  }

  int LonNumIMA(int NumIma) {                     // Longitud de una IMAE

    // No index check here; NumIma must refer to a registered entry.
    return Vima[NumIma].LonIMAE();

  }

  byte[] InfNumIMA(int NumIma) {                            // Información IMAE ***

    return Vima[NumIma].InfIMAE();

  }

} // Pantalla

/******************************************************************************/
