/*
 * Shows a document held as byte buffers as a window of scaled pages and routes every user action
 * through one dispatcher. The constructor decodes paper size, options and fonts from the header
 * bytes, builds localized strings and menus, then CTam sizes the frame and creates the Edicion
 * component that paints the pages. Menu clicks and key presses both become an action code plus
 * Shift, Alt and Ctrl flags for ControlMenu, which pages, searches, edits the page list, zooms,
 * copies or saves as RTF or ASCII, or exports PDF. InfImp, ppal and pags are shared with Edicion
 * and the caller, which polls Termina.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/*
   Ventana que despliega gráficamente las páginas de un archivo.
 */
public class Desplegar extends JFrame implements ActionListener, KeyListener {

    private static final long serialVersionUID = 1L;

    /**
     * Indexed 0 to 62 and filled by CreaStrings in the language chosen by Idioma; the whole array
     * is also handed to Lista together with mne.
     */
    private String Strs[];                    // Textos
    /**
     * Only entries 29 to 32 receive a mnemonic key code; every other entry stays 0.
     */
    private int mne[];                        // Atajos
    /**
     * Scratch buffer for the one menu being built: titles in the first half, shortcut texts in the
     * second half; it is reset to null before each menu.
     */
    private String vecs[];                    // Textos en cada menú
    private boolean Idioma;                   // Valor de español

    private JMenuBar MB;                            // Menú del instantaneo
    /**
     * Row k holds the items of menu MX[k], with null wherever a separator was added;
     * actionPerformed finds the clicked item by scanning these rows.
     */
    private JMenuItem[][] LX;                       // Secundarios en acciones
    /**
     * Slot order is not bar order: the bar shows slots 0, 4, 3, 2, 5, 6 and 1, followed by the
     * ImpDesp item.
     */
    private JMenu[] MX;                             // Menú de acciones
    private JMenuItem ImpDesp;                      //Comprobante del menu Impresión

    /**
     * Turned on when ppal has any nonzero count; it gates the Find menu items and
     * BuscarPalabra(int).
     */
    private boolean HayBuscar;              // Indica que hay algo por buscar 
    /**
     * Remembers that the search word came from the caller, so the first Ctrl+F dialog starts empty
     * instead of showing that word.
     */
    private boolean HayBuscarELSI;          // Indica que se inició con algo que buscar
    /**
     * Blocks a second search dialog while one is open.
     */
    private boolean HayContF;               // Está editando contenido de formulario
    private String palbus;                  // Palabra por buscar
    private boolean HayLista;               // Indica que puede editar lista de páginas a imprimir
    private boolean HayClipb;               // Indica que puede copiar al portapapeles

    /**
     * Bit 0x20 enables the page list and makes single-page PDF numbering count only listed pages;
     * bit 0x10 enables the clipboard and Save menus. The whole value is also passed to Edicion and
     * the clip builders.
     */
    private int Opciones;                   // Opciones especialex

    private boolean Termino;                // Indica si terminó para el llamador
    private Edicion cmp;                    // Componente de pantalla
    private boolean shift;                  // Flag de tecla shift
    private boolean alt;                    // Flag de tecla alt
    private boolean ctrl;                   // Flag de tecla control
    /**
     * Both come from ParmSis; hp has 32 pixels taken off in the constructor.
     */
    private int wp;                         // Ancho pantalla
    private int hp;                         // Alto pantalla
    /**
     * Frame insets with the menu bar height added to top, so CTam treats the bar as part of the
     * frame border.
     */
    private Insets inset;                   // Insets de ventana
    /**
     * Built from header bytes 18 to 20 divided by 100, plus 10 for the shadow; PapelAlto is built
     * the same way from bytes 21 to 23.
     */
    private int PapelAncho;                 // Ancho del comprobante en puntos
    private int PapelAlto;                  // Alto del comprobante en puntos
    /**
     * Screen pixels per paper unit; zero means CTam must fit the page width to the window again.
     */
    private double FacRed;                  // Factor de reducción o agrandamiento
    private boolean EsInicio;               // Indica primera llamada de CTam
    /**
     * Page size in pixels after scaling by FacRed, truncated to int.
     */
    private int PapelW;                     // Dimensión ancho define tamaño
    private int PapelH;                     // Dimensión alto define tamaño
    private byte[] Buf;                     // Información de encabezado
    private byte[] InfF;                    // Información de fuentes
    private int TotPag;                     // Número de páginas
    /**
     * Pages that fit in the visible height, rounded up, and at least 2 when the document has more
     * than one page.
     */
    private int TPD;                        // Total de página en display
    /**
     * ApPag[i] is the offset in InfImp where zero-based page i starts.
     */
    private int[] ApPag;                    // Apuntadores a impresión de las páginas
    private int[] NumIMAE;                  // Información para las imágenes BMP
    private int TotIma;                     // Total de imágenes
    private FontSisinf[] FS;                // Fuentes
    private byte[] InfImp;                  // Información de impresión
    /**
     * Match count per page, overwritten in place by BuscarPalabra(); the same array is handed to
     * Edicion.
     */
    private int[] ppal;                     // Páginas con palabra buscada
    private Pantalla PS;                    // Pantalla padre
    private Lista lista;                    // Componente con lista
    private boolean listaActiva;            // Indica lista activa
    /**
     * Selection flag per zero-based page, shared with Lista and the exporters; the clipboard and
     * save "all pages" actions copy only the pages set true.
     */
    private boolean pags[];                 // Indicador de páginas de lista
    /**
     * Handed to Lista when it opens and stored back by ListaFin.
     */
    private int tpa;                        // Tipo de página para impresión
    /**
     * Index of the current match within page ipal; -1 before any match has been visited.
     */
    private int tpal;                       // Apuntador a palabra dentro de la página
    private int ipal;                       // Apuntador a página con posible palabra
    private IMA[] Ima;                      // Clase que interpreta imagenes MAPA
    private int Papel;                      // Tipo de papel
    private int MargenAncho;                // Ancho del margen en 0.01 mm
    private int MargenAlto;                 // Alto del margen en 0.01 mm
    private int Marco;                      // Forma del marco
    private int Orientacion;                // Orientación del papel
    private Color[] TColor;                 // Color enviado de impresión
    /**
     * Set to 0 in the constructor and read through SacarMarca.
     */
    public int NumMarca;                   //Visualiza menu ImpDesp
    public int SacarMarca(){return NumMarca;}     
    /**
     * Passed to Impresion in actionPerformed as the window that owns the printing.
     */
    private Desplegar DSP=this;             //Para funciones de clase Impresion desde adentro

    // Métodos --------------------------------------------------------------------------------------------------- 
    //Convierte una secuencia de 3 bytes en un entero
    private int PasaXY(byte[] Inf, int Pos) {
        // Reads three bytes as base-100 digits, most significant first, so each byte is expected
        // in 0 to 99: bytes 21, 0, 0 give 210000. Java bytes are signed, so a byte above 127
        // enters as a negative value.
        return (Inf[Pos] * 10000 + Inf[Pos + 1] * 100 + Inf[Pos + 2]);
    }

    // Constructor
    Desplegar(
            byte[] Buf,
            byte[] InfF,
            int[] ApPag,
            boolean pags[],
            int TotPag,
            int[] NumIMAE,
            int TotIma,
            byte[] InfImp,
            Pantalla PS,
            String palbus,
            int[] ppal,
            Color[] TColor) {

        // Closing the window goes through WindEvD into ControlMenu(9), the same cleanup path as
        // Escape and the Exit item.
        addWindowListener(new WindEvD());

        setFocusable(true);
        this.Buf = Buf;
        this.InfF = InfF;
        this.TotPag = TotPag;
        this.NumIMAE = NumIMAE;
        this.TotIma = TotIma;
        this.ApPag = ApPag;
        this.InfImp = InfImp;
        this.ppal = ppal;
        this.PS = PS;
        this.palbus = palbus;
        this.TColor = TColor;
        this.pags = pags;
        HayBuscar = false;
        // The search menu starts enabled only if the caller already counted matches on some page.
        for (int i = 0; i < TotPag; i++) {
            if (ppal[i] > 0) {
                HayBuscar = true;
                break;
            }
        }
        HayBuscarELSI = HayBuscar;
        HayContF = false;
        listaActiva = false;
        // Header layout used here: byte 16 orientation, 17 paper type, 18 to 29 four three-byte
        // values, 30 options, 31 frame, 33 number of font records.
        Orientacion = Buf[16];
        Papel = Buf[17];
        // Example: bytes 21, 5, 90 give 210590, divided by 100 gives 2105, and the shadow padding
        // below raises it to 2115.
        PapelAncho = PasaXY(Buf, 18) / 100;
        PapelAlto = PasaXY(Buf, 21) / 100;
        PapelAncho += 10; // Incrementa un poco ancho y alto para la sombra
        PapelAlto += 10;
        // The margins get no shadow padding; they are passed on unchanged to the clipboard
        // builders.
        MargenAncho = PasaXY(Buf, 24) / 100;
        MargenAlto = PasaXY(Buf, 27) / 100;
        Opciones = Buf[30];
        Marco = Buf[31];
        Termino = false;
        // FacRed at 0 makes the first CTam fit the page width; EsInicio lets CTam apply the
        // large-font rule once only.
        FacRed = 0;
        EsInicio = true;
        cmp = null;
        // tpal -1 with ipal 0 means "before the first match", so Find next starts scanning from
        // page 0.
        tpa = 1;
        tpal = -1;
        ipal = 0;
        NumMarca=0;

        int i, j, k;

        // Ten slots always exist; each record fills the slot whose number is stored in its first
        // byte, and slots without a record stay undefined.
        FS = new FontSisinf[10];              // Fuentes 
        for (i = 0; i < 10; i++) {
            FS[i] = new FontSisinf();
        }
        i = 0;
        j = 0;
        // Buf[33] records are read, each 51 bytes long in InfF; the slot byte of every record must
        // be 0 to 9 to index FS.
        while (i < Buf[33]) {
            k = InfF[j];
            FS[k].PasaInfFont(InfF, j);
            i++;
            j += 51;
        }

        // One IMA per image, built from the length and data of the PS.Vima entry at NumIMAE[i], so
        // NumIMAE maps image numbers to PS.Vima entries.
        Ima = new IMA[TotIma];                // Imagenes 
        for (i = 0; i < TotIma; i++) {
            Ima[i] = new IMA(PS.Vima[NumIMAE[i]].LonIMAE(), PS.Vima[NumIMAE[i]].InfIMAE());
        }

        // Maximum frame size from ParmSis, with 32 pixels of height held back.
        wp = ParmSis.SacarDimXO();
        hp = ParmSis.SacarDimYO() - 32;
        Idioma = ParmSis.SacarIdioma();
        // Strings must exist before the title and the menus read them.
        CreaStrings();

        // Null layout, because CTam places the Edicion component with explicit bounds.
        getContentPane().setLayout(null);
        setResizable(false);
        setForeground(Color.black);
        setBackground(Color.white);
        setTitle(Strs[0]);
        CreaMenu(PS);
        setJMenuBar(MB);

        // The frame is shown before reading the insets, since a frame only reports its real insets
        // once it is displayed; the menu bar height is then added to the top inset.
        setVisible(true);

        inset = getInsets();
        inset.top += MB.getHeight();

        addKeyListener(this);

        CTam();

        // Termina constructor
    }

    // Ajusta tamaño de display al sistema
    private void CTam() {
        // Rebuilds the display for the current FacRed: removes the old Edicion, works out page
        // pixels, frame bounds and scroll bars, and adds a new Edicion built from the same
        // buffers.
        int x, y, w, h, hd, wd;
        int sub;
        double p1;
        boolean scrh, scrv, Extender;

        // Removed first so a resize never leaves two display components in the content pane.
        if (cmp != null) {
            getContentPane().remove(cmp);
            cmp = null;
        }

        y = 0;
        x = 0;

        w = wp;             // Por los momentos recibe las dimensiones máximas que 
        h = hp;

        scrh = false;
        scrv = false;

        // Fit to width, keeping 18 pixels for a vertical scroll bar. Example: wp 1040 with insets
        // of 11 on each side gives wd 1000, and PapelAncho 500 gives FacRed 2.0.
        if (FacRed == 0) {
            wd = wp - inset.left - inset.right - 18;
            FacRed = wd / (PapelAncho * 1.0);
        }

        // Por primera vez determina la primera vez hay tamaño que se auto agrande

        if (EsInicio) {
            // Only on the first call: any defined font whose Val_I(3) is 2500 or more forces a
            // factor of at least 2, even if that then needs horizontal scrolling.
            EsInicio = false;
            Extender = false;
            for (sub = 0; sub < 10; sub++) {
                if (!FS[sub].Definido) {
                    continue;
                }
                if (FS[sub].Val_I(3) >= 2500) {
                    Extender = true;
                }
            }
            // Si se debe expandir fuerza un factor mínimo de 2
            if (Extender && FacRed < 2) {
                FacRed = 2;
            }
        }

        // Determina el tamaño de cada página

        PapelW = (int) (PapelAncho * FacRed);
        PapelH = (int) (PapelAlto * FacRed);

        // Determina el tamaño del display 
        wd = wp - inset.left - inset.right;
        // wd and hd are recomputed here without the 18-pixel allowance; h is the height of all
        // pages stacked one below another.
        hd = hp - inset.top - inset.bottom;
        h = TotPag * PapelH;
        w = PapelW;
        
        // wd y hd son las dimensiones máximas y w y h las necesarias para que
        // todo el comprobante sea ubicado en el panel

        if (h < hd && w < wd) {          // No hay scroll  
            // Everything fits: the frame wraps the pages plus insets and is centred in the wp by
            // hp area.
            scrh = false;
            scrv = false;
            w += inset.left + inset.right;
            x = (wp - w) / 2;
            h += inset.top + inset.bottom;
            y = (hp - h) / 2;
        } else if (h > hd) {          // Hay scroll vertical
            // Too tall: the frame takes the full height and 18 pixels are added for the vertical
            // bar; if that pushes the width past wd, a horizontal bar is used as well and the
            // frame takes the full width.
            y = 0;
            h = hp;
            scrv = true;
            w += 18;
            if (w > wd) {            // Hay scroll horizontal
                scrh = true;
                w = wp;
                x = 0;
            } else {                   // No hay scroll horizontal
                w += inset.left + inset.right;
                x = (wp - w) / 2;
            }
        } else if (w > wd) {         // Hay scroll horizontal
            // Only too wide: full width plus 18 pixels of height for the horizontal bar, and a
            // vertical bar after all if the added height passes hp.
            scrh = true;
            x = 0;
            w = wp;
            h += 18;
            if (h > hp) {             // Hay scroll vertical
                scrv = true;
                h = hp;
                y = 0;
            } else {                    // No hay scroll vertical
                h += inset.top + inset.bottom;
                y = (hp - h) / 2;
            }
        }
        // After setBounds, w and h are turned back into the inner area that is given to Edicion.
        setBounds(x, y, w, h);
        y = MB.getHeight();
        w = w - inset.left - inset.right;
        h = h - inset.top - inset.bottom;
        // TPD counts the pages that fit in hd, rounding any fraction up. Example: hd 700 and
        // PapelH 300 give 2.33, so TPD is 3; hd 600 gives exactly 2.
        p1 = hd / ((double) PapelH);
        x = (int) p1;
        p1 -= x;
        if (p1 > 0) {
            p1 = 1;
        } else {
            p1 = 0;
        }
        TPD = x + (int) p1;
        
        //Para que siempre muestre al menos 2 páginas
        if (TPD==1&&TotPag>1) TPD+=1;
        // Crea componente
        cmp = new Edicion(this, scrv, scrh, PapelAncho, PapelAlto, PapelW, PapelH, TotPag, TPD, FacRed, w, h, InfImp, ApPag, FS, ppal, PS, Opciones, TotIma, Ima, TColor);
        // The new component is added and then sized to the inner area computed above.
        getContentPane().add(cmp);
        cmp.setBounds(0, 0, w, h);
        setVisible(true);
        // Termina CTam()
        
    }

    // Actualiza el título con el número de página actual
    public void Titulo(int pg) {
        // Strs 27 and 28 build "Page n of total" in the current language.
        setTitle(Strs[27] + pg + Strs[28] + TotPag);
    }

    public boolean Termina() {
        // Polled by the caller; becomes true once ControlMenu(9) has disposed the window.
        return Termino;
    }

    // Métodos para menú

    // Agrega un texto en un arreglo de textos para después formar menú
    private void agstr(int mx, int pos, String tit, String acc) {
        // vecs is sized on first use to 2 * mx, so callers must reset it to null before each menu
        // and pass the same mx every time; the title goes to pos and the shortcut text to pos +
        // mx.
        if (vecs == null) {
            vecs = new String[mx * 2];
        }
        vecs[pos] = tit;
        vecs[pos + mx] = acc;
    }

    // Agrega apartir de vecs
    private void AgregarMenu(JMenuBar MB, JMenu M, JMenuItem[] L, int mx, Font fn, FontRenderContext fr) {
        int i;
        String t;
        TextLayout tl;
        float lm, tm;

        // First pass finds the widest title advance in this font; 10 units are added so all
        // shortcuts start in one column.
        lm = 0;
        for (i = 0; i < mx; i++) {
            tl = new TextLayout(vecs[i], fn, fr);
            tm = tl.getAdvance();
            tl = null;
            if (tm > lm) {
                lm = tm;
            }
        }
        lm += 10;
        for (i = 0; i < mx; i++) {
            t = vecs[i];
            // A title starting with '-' becomes a separator and leaves L[i] null.
            if (t.charAt(0) == '-') {
                M.addSeparator();
                continue;
            }
            if (vecs[i + mx] != null) {
                // Pads the title with spaces until its advance reaches lm, then appends the
                // shortcut. Example: titles 40 and 70 wide give lm 80, and each title is padded
                // until it is at least 80 wide.
                while (true) {
                    tl = new TextLayout(t, fn, fr);
                    tm = tl.getAdvance();
                    tl = null;
                    if (tm >= lm) {
                        break;
                    }
                    t = t + " ";
                }
                t += vecs[i + mx];
            }
            // The window listens to every item; actionPerformed tells the items apart by identity.
            L[i] = new JMenuItem(t);
            L[i].addActionListener(this);
            M.add(L[i]);
        }
        // With a null bar the menu is filled but left unattached.
        if (MB != null) {
            MB.add(M);
        }
    }

    //  Crea menú
    private void CreaMenu(Pantalla PS) {
        // Builds seven menus and the print item, filling slots in bar order rather than index
        // order; vecs is cleared before each menu so agstr sizes it for that menu.
        int MxM = 7;
        Font fontx = new Font("Dialog", Font.PLAIN, 12);
        MX = new JMenu[MxM];
        LX = new JMenuItem[MxM][];
        MB = new JMenuBar();
        MB.setFont(fontx);
        // Text widths are measured with the parent window's graphics context, so PS must already
        // be displayable, because getGraphics returns null otherwise.
        Graphics2D g = (Graphics2D) PS.getGraphics();
        FontRenderContext fr = g.getFontRenderContext();

        // Páginas
        MX[0] = new JMenu(Strs[1]);
        vecs = null;
        LX[0] = new JMenuItem[5];
        agstr(5, 0, Strs[2], Strs[3]);
        agstr(5, 1, Strs[4], Strs[5]);
        agstr(5, 2, "-", null);
        agstr(5, 3, Strs[6], Strs[7]);
        agstr(5, 4, Strs[8], Strs[9]);
        AgregarMenu(MB, MX[0], LX[0], 5, fontx, fr);
        // No pages disables paging entirely; a single page disables next page and previous page.
        if (TotPag == 0) {
            MX[0].setEnabled(false);
        }
        if (TotPag == 1) {
            LX[0][0].setEnabled(false);
            LX[0][1].setEnabled(false);
        }
        // Option bit 0x20 allows the page list; actionPerformed also checks HayLista before
        // matching list items.
        HayLista = (Opciones & 0x20) != 0;

        // Lista
        MX[4] = new JMenu(new String(Strs[10]));
        vecs = null;
        LX[4] = new JMenuItem[4];
        // These shortcut texts are fixed rather than localized; + and - act on the list only with
        // Shift held, as ControlMenu requires.
        agstr(4, 0, Strs[11], "(Shift + L)");
        agstr(4, 1, "-", null);
        agstr(4, 2, Strs[12], "(+)");
        agstr(4, 3, Strs[13], "(-)");
        AgregarMenu(MB, MX[4], LX[4], 4, fontx, fr);
        if (TotPag == 0 || !HayLista) {
            MX[4].setEnabled(false);
        }

        // Tamaño
        MX[3] = new JMenu(Strs[14]);
        vecs = null;
        LX[3] = new JMenuItem[12];
        agstr(12, 0, Strs[15], "(Shift + P)");
        agstr(12, 1, "-", null);
        // Fixed zoom factors; actionPerformed maps items 2 to 11 to ReducirAgrandar with the same
        // values.
        agstr(12, 2, "1.000 X", null);
        agstr(12, 3, "1.250 X", null);
        agstr(12, 4, "1.350 X", null);
        agstr(12, 5, "1.500 X", null);
        agstr(12, 6, "1.750 X", null);
        agstr(12, 7, "2.000 X", null);
        agstr(12, 8, "2.250 X", null);
        agstr(12, 9, "2.500 X", null);
        agstr(12, 10, "2.750 X", null);
        agstr(12, 11, "3.000 X", null);
        AgregarMenu(MB, MX[3], LX[3], 12, fontx, fr);
        if (TotPag == 0) {
            MX[3].setEnabled(false);
        }

        // Buscar
        MX[2] = new JMenu(Strs[16]);
        vecs = null;
        LX[2] = new JMenuItem[5];
        agstr(5, 0, Strs[17], Strs[18]);
        agstr(5, 1, Strs[19], Strs[20]);
        agstr(5, 2, "-", null);
        agstr(5, 3, Strs[21], Strs[22]);
        agstr(5, 4, Strs[23], Strs[24]);
        AgregarMenu(MB, MX[2], LX[2], 5, fontx, fr);
        // Find stays disabled until some page has matches; a successful search from the dialog
        // enables it later.
        if (TotPag == 0 || !HayBuscar) {
            MX[2].setEnabled(false);
        }
        // Option bit 0x10 gates both the clipboard menu and the save menu.
        HayClipb = (Opciones & 0x10) != 0;

        //Copiar al portapapeles
        MX[5] = new JMenu(Strs[36]);
        vecs = null;
        LX[5] = new JMenuItem[8];
        agstr(8, 0, Strs[37], Strs[38]);
        agstr(8, 1, Strs[39], Strs[40]);
        agstr(8, 2, "-", null);
        agstr(8, 3, Strs[41], Strs[42]);
        agstr(8, 4, Strs[43], Strs[44]);
        agstr(8, 5, "-", null);
        agstr(8, 6, Strs[45], Strs[46]);
        agstr(8, 7, Strs[47], Strs[48]);
        AgregarMenu(MB, MX[5], LX[5], 8, fontx, fr);
        if (TotPag == 1) {
            LX[5][1].setEnabled(false);
            LX[5][4].setEnabled(false);
        }
        if (TotPag == 0 || !HayClipb) {
            MX[5].setEnabled(false);
        }
        // The selection items start disabled; InicioFinRec turns them on and off.
        LX[5][6].setEnabled(false);
        LX[5][7].setEnabled(false);

        //Guardar como
        MX[6] = new JMenu(Strs[49]);
        vecs = null;
        LX[6] = new JMenuItem[8];
        // Save items mirror the clipboard items, but their actions pass ctrl true, which PonClip
        // receives as esarch.
        agstr(8, 0, Strs[50], Strs[51]);
        agstr(8, 1, Strs[52], Strs[53]);
        agstr(8, 2, "-", null);
        agstr(8, 3, Strs[54], Strs[55]);
        agstr(8, 4, Strs[56], Strs[57]);
        agstr(8, 5, "-", null);
        // Entries 6 and 7 use Strs 59 to 62 because Strs 58 is taken by the print item.
        agstr(8, 6, Strs[59], Strs[60]);
        agstr(8, 7, Strs[61], Strs[62]);
        AgregarMenu(MB, MX[6], LX[6], 8, fontx, fr);
        if (TotPag == 1) {
            LX[6][1].setEnabled(false);
            LX[6][4].setEnabled(false);
        }
        if (TotPag == 0 || !HayClipb) {
            MX[6].setEnabled(false);
        }

        // Salir
        MX[1] = new JMenu(Strs[25]);
        vecs = null;
        LX[1] = new JMenuItem[1];
        agstr(1, 0, Strs[26], "(ESC)");
        AgregarMenu(MB, MX[1], LX[1], 1, fontx, fr);
        
        // Imprimir
        ImpDesp = new JMenuItem(Strs[58]);
        ImpDesp.addActionListener(this);
        MB.add(ImpDesp); 

        setJMenuBar(MB);
        getContentPane().add(MB);
    }

    //   toma las definiciones de Strs y mne del idioma en uso
    private void CreaStrings() {
        // Spanish when Idioma is true, English otherwise; both branches must fill the same
        // indexes, because the menus read fixed positions.
        Strs = new String[63];
        mne = new int[63];
        if (Idioma) {
            Strs[0] = new String("SISINF -- Desplegado gráfico de un archivo");

            Strs[1] = new String("Páginas");
            Strs[2] = new String("Avance de Página");
            Strs[3] = new String("(Shift + AvPág)");
            Strs[4] = new String("Regreso de Página");
            Strs[5] = new String("(Shift + RePág)");
            Strs[6] = new String("Avance de Pantalla");
            Strs[7] = new String("(AvPág / Ctrl Wheel)");
            Strs[8] = new String("Regreso de Pantalla");
            Strs[9] = new String("(RePág / Ctrl Wheel)");
            Strs[10] = new String("Lista");
            Strs[11] = new String("Editar lista");
            Strs[12] = new String("Agregar página");
            Strs[13] = new String("Quitar página");
            Strs[14] = new String("Tamaño");
            Strs[15] = new String("Ajustar a pantalla");
            Strs[16] = new String("Buscar");
            Strs[17] = new String("Buscar Siguiente");
            Strs[18] = new String("(Shift + Abajo)");
            Strs[19] = new String("Buscar Anterior");
            Strs[20] = new String("(Shift + Arriba)");
            Strs[21] = new String("Primera ocurrencia");
            Strs[22] = new String("(Shift + Inicio)");
            Strs[23] = new String("Ultima ocurrencia");
            Strs[24] = new String("(Shift + Fín)");
            Strs[25] = new String("Controles");
            Strs[26] = new String("Terminar");
            Strs[27] = new String("SISINF -- Desplegar archivo -- Página ");
            Strs[28] = new String(" de ");
            // Entries 29 to 35 are not used by this class's menus; they reach Lista through Strs.
            Strs[29] = new String("Todas");
            mne[29] = KeyEvent.VK_T;
            Strs[30] = new String("Actual");
            mne[30] = KeyEvent.VK_A;
            Strs[31] = new String("Ninguna");
            mne[31] = KeyEvent.VK_N;
            Strs[32] = new String("Lista");
            mne[32] = KeyEvent.VK_L;
            Strs[33] = new String("Lista de páginas a imprimir - Seleccione las deseadas");
            Strs[34] = new String("De la");
            Strs[35] = new String("a la");

            Strs[36] = new String("Portapapeles");
            Strs[37] = new String("Página actual como RTF");
            Strs[38] = new String("(Alt + Inicio)");
            Strs[39] = new String("Todas las páginas como RTF");
            Strs[40] = new String("(Alt + Fín)");
            Strs[41] = new String("Página actual como ASCII");
            Strs[42] = new String("(Alt + Shift + Inicio)");
            Strs[43] = new String("Todas las páginas como ASCII");
            Strs[44] = new String("(Alt + Shift + Fín)");
            Strs[45] = new String("Selección como RTF");
            Strs[46] = new String("(Ctrl + Ins)");
            Strs[47] = new String("Selección como ASCII");
            Strs[48] = new String("(Ctrl + Shift + Ins)");
            
            Strs[49] = new String("Guardar");
            Strs[50] = new String("Página actual como RTF");
            Strs[51] = new String("(Crtl + Inicio)");
            Strs[52] = new String("Todas las páginas como RTF");
            Strs[53] = new String("(Crtl + Fín)");
            Strs[54] = new String("Página actual como ASCII");
            Strs[55] = new String("(Crtl + Shift + Inicio)");
            Strs[56] = new String("Todas las páginas como ASCII");
            Strs[57] = new String("(Crtl + Shift + Fín)");
            Strs[58] = new String("Imprimir");
            Strs[59] = new String("Página actual como PDF");
            Strs[60] = new String("(Crtl + Shift + A)");
            Strs[61] = new String("Todas las páginas como PDF");
            Strs[62] = new String("(Crtl + Shift + D)");            
        } else {
            Strs[0] = new String("SISINF -- Graphical display from a file");

            Strs[1] = new String("Pages");
            Strs[2] = new String("Forwards");
            Strs[3] = new String("(Shift + PageDown)");
            Strs[4] = new String("Backwards");
            Strs[5] = new String("(Shift + PageUp)");
            Strs[6] = new String("Screen forwards");
            Strs[7] = new String("(PageDown / Ctrl W)");
            Strs[8] = new String("Screen backwards");
            Strs[9] = new String("(PageUp / Ctrl W)");
            Strs[10] = new String("List");
            Strs[11] = new String("Edit list");
            Strs[12] = new String("Add page");
            Strs[13] = new String("Remove page");
            Strs[14] = new String("Size");
            Strs[15] = new String("Adjust to screen");
            Strs[16] = new String("Find");
            Strs[17] = new String("Find next");
            Strs[18] = new String("(Shift + Down)");
            Strs[19] = new String("Find previous");
            Strs[20] = new String("(Shift + Up)");
            Strs[21] = new String("First match");
            Strs[22] = new String("(Shift + Home)");
            Strs[23] = new String("Next match");
            Strs[24] = new String("(Shift + End)");
            Strs[25] = new String("Controls");
            Strs[26] = new String("Exit");
            Strs[27] = new String("SISINF -- File display -- Page ");
            Strs[28] = new String(" from ");
            Strs[29] = new String("All");
            mne[29] = KeyEvent.VK_A;
            Strs[30] = new String("Current");
            mne[30] = KeyEvent.VK_C;
            Strs[31] = new String("None");
            mne[31] = KeyEvent.VK_N;
            Strs[32] = new String("List");
            mne[32] = KeyEvent.VK_L;
            Strs[33] = new String("List of printable pages - Select the ones you want");
            Strs[34] = new String("From");
            Strs[35] = new String("to");

            Strs[36] = new String("Clipboard");
            Strs[37] = new String("Actual page as RTF");
            Strs[38] = new String("(Alt + Home)");
            Strs[39] = new String("All pages as RTF");
            Strs[40] = new String("(Alt + End)");
            Strs[41] = new String("Actual page as ASCII");
            Strs[42] = new String("(Alt + Shift + Home)");
            Strs[43] = new String("All pages as ASCII");
            Strs[44] = new String("(Alt + Shift + End)");
            Strs[45] = new String("Selection as RTF");
            Strs[46] = new String("(Ctrl + Ins)");
            Strs[47] = new String("Selection as ASCII");
            Strs[48] = new String("(Ctrl + Shift + Ins)");

            Strs[49] = new String("Save");
            Strs[50] = new String("Actual page as RTF");
            Strs[51] = new String("(Ctrl + Home)");
            Strs[52] = new String("All pages as RTF");
            Strs[53] = new String("(Ctrl + End)");
            Strs[54] = new String("Actual page as ASCII");
            Strs[55] = new String("(Ctrl + Shift + Home)");
            Strs[56] = new String("All pages as ASCII");
            Strs[57] = new String("(Ctrl + Shift + End)");
            Strs[58] = new String("Print");
            Strs[59] = new String("Actual page as PDF");
            Strs[60] = new String("(Ctrl + Shift + A)");
            Strs[61] = new String("All pages as PDF");
            Strs[62] = new String("(Ctrl + Shift + D)");            
        }

    }

    // Rutinas de búsqueda dentro del desplegado
    // Ajusta página donde está la palabra buscada
    private void AjustaPagBus(int pag, int pal) {
        // Records the match as current and lets Edicion scroll to it; later steps of
        // BuscarPalabra(int) start from ipal and tpal.
        ipal = pag;
        tpal = pal;
        cmp.AjustaPosEsp(pag, pal);
    }

    // Busca la palabra 
    private void BuscarPalabra(int tpbusc) {
        int i;

        if (!HayBuscar) {
            return;
        }
        // tpbusc 1 is next, 2 previous, 3 first and 4 last; when no other page has matches, the
        // position stays as it was.
        switch (tpbusc) {
            case 1: // Siguiente
                // The current page is used up when tpal + 1 equals its count. Example: at start
                // ipal is 0 and tpal -1; if page 0 has no matches, 0 equals ppal[0] and the scan
                // starts at page 1; if it has 3, match (0, 0) is chosen.
                if (tpal + 1 == ppal[ipal]) {
                    for (i = ipal + 1; i < TotPag; i++) {
                        if (ppal[i] > 0) {
                            AjustaPagBus(i, 0);
                            break;
                        }
                    }
                } else {
                    AjustaPagBus(ipal, tpal + 1);
                }
                break;
            case 2: // Anterior
                // Nothing visited yet, so there is no earlier match.
                if (tpal == -1) {
                    break;
                }
                // At a page's first match, move to the last match, index ppal[i] - 1, of the
                // nearest earlier page that has any.
                if (tpal == 0) {
                    if (ipal > 0) {
                        for (i = ipal - 1; i >= 0; i--) {
                            if (ppal[i] > 0) {
                                AjustaPagBus(i, ppal[i] - 1);
                                break;
                            }
                        }
                    }
                } else {
                    AjustaPagBus(ipal, tpal - 1);
                }
                break;
            case 3: // Primera
                for (i = 0; i < TotPag; i++) {
                    if (ppal[i] > 0) {
                        AjustaPagBus(i, 0);
                        break;
                    }
                }
                break;
            case 4: // última
                for (i = TotPag - 1; i >= 0; i--) {
                    if (ppal[i] > 0) {
                        AjustaPagBus(i, ppal[i] - 1);
                        break;
                    }
                }
                break;
        }
    }

    // Rutina para control del menú y las teclas especiales
    // num indica número de selección del menú con viñeta
    public void ControlMenu(int num, boolean shift, boolean alt, boolean ctrl) {
        // num is an action code from a key or a menu item, carrying the modifier state that key
        // would have; each case acts only on its own modifier combination and ignores the rest.
        String SFP;
        
        // While Lista is open this window is disabled, and no action may touch cmp or pags.
        if (listaActiva) {
            return;
        }
        switch (num) {
            // Ctrl+F opens the search dialog.
            case 16:     //Buscar
                if(ctrl){
                    CambiaBuscar();
                }                           
                break;
            case 1: // Inicio
                // Home: Shift goes to the first match, Alt copies the current page as RTF,
                // Shift+Alt copies it as ASCII, and no modifier scrolls to the start. Ctrl is
                // passed to PonClip as esarch, which is how the Save menu reaches this path.
                if (shift && !alt) {
                    BuscarPalabra(3);
                    break;
                }
                if (!shift && alt) {              
                    PonClip(1, true, ctrl);
                    break;
                }
                if (shift && alt) {
                    PonClip(1, false, ctrl);
                    break;
                }
                if (!shift && !alt) {
                   cmp.AjustaPos(1);
                }
                break;
            case 2:  // Fin
                // End mirrors Home: last match, all listed pages, or scroll to the end.
                if (shift && !alt) {
                    BuscarPalabra(4);
                    break;
                }
                if (!shift && alt) {
                    PonClip(2, true, ctrl);
                    break;
                }
                if (shift && alt) {
                    PonClip(2, false, ctrl);
                    break;
                }
                if (!shift && !alt) {
                    cmp.AjustaPos(2);
                }
                break;
            case 3: // Mueve el cuadro de selección a la izquierda
                // Runs only when neither Shift nor Alt is held.
                if (shift && !alt || shift || alt) {
                    break;
                }
                cmp.AjustaPos(10);
                break;
            case 4: // Mueve el cuadro de selección a la derecha
                if (shift && !alt || shift || alt) {
                    break;
                }
                cmp.AjustaPos(11);
                
                break;
            case 5: // Flecha arriba
                // Shift+Up finds the previous match; plain Up scrolls.
                if (shift && !alt) {
                    BuscarPalabra(2);
                    break;
                }
                if (!shift && !alt) {
                    cmp.AjustaPos(3);
                }
                break;
            case 6: // Flecha abajo
                if (shift && !alt) {
                    BuscarPalabra(1);
                    break;
                }
                if (!shift && !alt) {
                    cmp.AjustaPos(4);
                }
                break;
            case 7: // Retroceso de página o pantalla
                // Shift moves a whole page (7 back, 8 forward); no modifier moves a screen.
                if (shift && !alt) {
                    cmp.AjustaPos(7);
                    break;
                }
                if (!shift && !alt) {
                    cmp.AjustaPos(5);
                }
                break;
            case 8: // Avance de página o pantalla
                if (shift && !alt) {
                    cmp.AjustaPos(8);
                    break;
                }
                if (!shift && !alt) {
                    cmp.AjustaPos(6);
                }
                break;
            case 9: // Terminar
                if (shift && !alt || shift || alt) {
                    break;
                }
                // Releases the image objects and menu rows, sets Termino for the caller and
                // disposes the frame.
                for (int i = 0; i < TotIma; i++) {
                    Ima[i] = null;
                }
                Ima = null;
                LX = null;
                Termino = true;
                dispose();
                break;
            case 10:  // Editar lista
                // List actions need Shift and option bit 0x20, so the + and - keys act only with
                // Shift.
                if (shift && !alt && (Opciones & 0x20) != 0) {
                    EditaLista();
                }
                break;
            case 11:  // Quitar página
                if (shift && !alt && (Opciones & 0x20) != 0) {
                    ListaAgrQui(false);
                }
                break;
            case 12:  // Agregar página
                if (shift && !alt && (Opciones & 0x20) != 0) {
                    ListaAgrQui(true);
                }
                break;
            case 13:    // Ajustar a pantalla
                if (shift && !alt) {
                    // A factor of 0 makes CTam fit the width again.
                    ReducirAgrandar(0);
                }
                break;
            case 14:    // Al portapapeles la selección
                // Insert copies the selection, as RTF without Shift and as ASCII with it; Ctrl is
                // not checked, and esarch is always false here.
                if (!shift && !alt) {
                    PonClip(3, true, false);
                    break;
                }
                if (shift && !alt) {
                    PonClip(3, false, false);
                }
                break;
            case 17:    // PDF página actual
                // Ctrl+Shift+A asks for a file, renders the current page through a fresh IDC to a
                // JPEG and wraps it in a one-page PDF.
                if(shift&&!alt&&ctrl) {
                    SFP=Archivo();
                    if(SFP==null) break;
                    IDC idc=new IDC(Buf, InfF,ApPag, pags, TotPag, NumIMAE, TotIma, InfImp, PS, TColor);
                    // NumPag is 1-based, so np becomes the zero-based page index for IDC.
                    int np=cmp.NumPag()-1;
                    if((Opciones&0x20)!=0) {        // Con lista IDC solo tiene las páginas seleccionadas
                        // An unlisted current page exports nothing; otherwise np is recounted
                        // among listed pages. Example: pags true, false, true with current page 3
                        // gives np 1.
                        if(!pags[np]) break;
                        np=0;
                        for(int i=0;i<cmp.NumPag()-1;i++) if(pags[i]) np++;
                    }
                    File FT=GenFile(idc,np);
                    if(FT==null) break;
                    PDF1(idc,SFP,FT.getPath());
                }
                break;
            case 18:    // PDF todas las páginas
                // Ctrl+Shift+D renders each IDC page to its own JPEG; pages that fail to render
                // stay null, and PDFX skips them.
                if(shift&&!alt&&ctrl) {
                    SFP=Archivo();
                    if(SFP==null) break;
                    IDC idc=new IDC(Buf, InfF,ApPag, pags, TotPag, NumIMAE, TotIma, InfImp, PS, TColor);
                    File[] FT=new File[TotPag];
                    for(int i=0;i<idc.TotPag;i++){
                        FT[i]=GenFile(idc,i);
                    }
                    PDFX(idc,SFP,FT);
                }
                break;
        }
       // Termina ControMenu
        
    }
    
    private String Archivo() {
        // Returns the chosen path with ".pdf" added unless it already ends that way in any letter
        // case, or null when the dialog is not approved.
        String SA;
        JFileChooser FC=new JFileChooser();
        int resp=FC.showSaveDialog(PS);
        if(resp!=JFileChooser.APPROVE_OPTION) return null;
        SA=FC.getSelectedFile().getPath();
        if(!SA.toLowerCase().endsWith(".pdf")) SA+=".pdf";
        return SA;
    }
    
    private File GenFile(IDC idc,int npag) {
        // Renders page npag of idc at twice the paper size into a white RGB image 10 pixels wider
        // than the page, shifted 5 pixels for equal side margins. Example: PapelAncho 600 and
        // PapelAlto 800 give 1210 by 1600 pixels. Returns null after showing an error.
        int xdim=2*idc.PapelAncho;
        int xdim10=xdim+10;
        int ydim=2*idc.PapelAlto;
        // Uses the first JPEG writer registered with ImageIO.
        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = (ImageWriter) writers.next();
        if(writer==null) {
            ErrorArc("No existe JPEG");
            return null;
        }
        BufferedImage bi=new BufferedImage(xdim10,ydim,BufferedImage.TYPE_INT_RGB);
        Graphics2D g=bi.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,xdim10,ydim);
        // The translation is applied before the scale, so the 5-pixel offset is in image pixels,
        // not paper units.
        g.translate(5,0);
        AffineTransform TX=new AffineTransform();
        TX.setToScale(2,2);
        g.transform(TX);
        RenderingHints gh=new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHints(gh);
        // Marco draws the frame and returns the vertical advance that Pasar starts from; any
        // nonzero result from Pasar means the page could not be built.
        double AvanceY=idc.Marco(g,idc.PapelAlto,idc.PapelAncho);
        if(idc.Pasar(g,null, npag, AvanceY)!=0) {
            ErrorArc("No se puede formar pagina");
            return null;
        }
        try {
            // The temporary file is removed when the JVM exits, not when the PDF is saved.
            File FT=File.createTempFile("TMP", ".jpg");
            FT.deleteOnExit();
            ImageOutputStream ios=ImageIO.createImageOutputStream(FT);
            writer.setOutput(ios);
            writer.write(bi);
            // The stream is closed so the file is complete before PDFBox reads it back.
            ios.close();
            return FT;
        } catch(IOException io) {
            ErrorArc(io.getMessage());
            return null;
        }
    }
    
    private boolean PDF1(IDC idc,String NomArcP, String NomArcT) {
       
        // Builds a one-page PDF whose page is 2 * PapelAncho + 10 by 2 * PapelAlto + 5 points, and
        // draws the JPEG at the origin at its pixel size; a 5-point strip remains at the top
        // because PDF coordinates start bottom left. Returns false after an error dialog.
        PDDocument    document = new PDDocument();   
        PDRectangle rec=new PDRectangle(idc.PapelAncho*2+10, idc.PapelAlto*2+5);
	try {
            PDPage blankPage = new PDPage(rec);
            document.addPage(blankPage);
            PDImageXObject  pdImage =PDImageXObject.createFromFile(NomArcT,document);
            pdImage.setInterpolate(true);
            PDPageContentStream contents=new PDPageContentStream(document,blankPage);
            contents.drawImage(pdImage, 0,0);
            contents.close();
            document.save( NomArcP );
            document.close();
        } catch(IOException e) {
            // Closing on failure releases the document's resources; a second failure while closing
            // is ignored.
            try { document.close(); } catch(IOException x) {}
            ErrorArc(e.getMessage());
            return false;
        }
        return true;
    }
    
    private boolean PDFX(IDC idc,String NomArcP, File[] FT) {
       
        // Same layout as PDF1, but one page per non-null file, all the same size, saved once at
        // the end; an error on any page discards the whole document.
        PDDocument    document = new PDDocument();   
        PDRectangle rec=new PDRectangle(idc.PapelAncho*2+10, idc.PapelAlto*2+5);
        PDPage[]blankPage=new PDPage[TotPag];
        PDImageXObject[]pdImage=new PDImageXObject[TotPag];
        PDPageContentStream[]contents=new PDPageContentStream[TotPag];
	try {
            for(int nima=0;nima<TotPag;nima++) {
                if(FT[nima]!=null) {
                    blankPage[nima] = new PDPage(rec);
                    document.addPage(blankPage[nima]);
                    pdImage[nima] = PDImageXObject.createFromFile(FT[nima].getPath(),document);
                    pdImage[nima].setInterpolate(true);
                    contents[nima]=new PDPageContentStream(document, blankPage[nima]);
                    contents[nima].drawImage(pdImage[nima], 0, 0);
                    contents[nima].close();
                }
            }
            document.save( NomArcP );
            document.close();
        } catch(IOException e) {
            try { document.close(); } catch(IOException x) {}
            ErrorArc(e.getMessage());
            return false;
        }
        return true;
    }

    private void ErrorArc(String Serr) {
        // Shared error reporter for the PDF path; the dialog is modal and centred on PS.
        JOptionPane.showMessageDialog(PS,Serr,"Error al formar PDF", JOptionPane.ERROR_MESSAGE);
    }    
    
    
    // Métodos y clases asociados a las opciones del menú y las teclas especiales
    @Override
    public void actionPerformed(ActionEvent e) {
        int k;
        // The print item is tested first; it hands every buffer and this window to a new
        // Impresion.
        if(e.getSource()==ImpDesp){           
            new Impresion(Buf, InfF, ApPag, pags, TotPag, NumIMAE, TotIma,InfImp, PS, TColor,DSP).Imprimir();
            return;
        }
        // Each menu row maps an item index to the ControlMenu code and modifiers of the matching
        // key, so menus and keys share one path; separator indexes return at once.
        for (k = 0; k < LX[0].length; k++) {
            if (e.getSource() == LX[0][k]) {
                switch (k) {
                    case 0:     // Avance de página
                        ControlMenu(8, true, false, false);
                        return;
                    case 1:     // Retroceso de página
                        ControlMenu(7, true, false, false);
                        return;
                    case 2:
                        return;
                    case 3:     // Avance de pantalla
                        ControlMenu(8, false, false, false);
                        return;
                    case 4:     // Retroceso de pantalla
                        ControlMenu(7, false, false, false);
                        return;
                    case 5:
                        return;
                    case 6:     // Inicio
                        ControlMenu(1, false, false, false);
                        return;
                    case 7:     // Fin
                        ControlMenu(2, false, false, false);
                        return;
                }
            }
        }

        for (k = 0; k < LX[1].length; k++) {
            if (e.getSource() == LX[1][k]) {
                switch (k) {
                    case 0:     // Terminar
                        ControlMenu(9, false, false, false);
                        return;
                }
            }
        }
        
        // Find and list items are matched only while those features are on.
        if (HayBuscar) {
        for (k = 0; k < LX[2].length; k++) {
            if (e.getSource() == LX[2][k]) {
                switch (k) {
                    case 0:     // Siguiente palabra
                        ControlMenu(6, true, false, false);
                        return;
                    case 1:     // Anterior palabra
                        ControlMenu(5, true, false, false);
                        return;
                    case 2:
                        return;
                    case 3:     // Primera palabra
                        ControlMenu(1, true, false, false);
                        return;
                    case 4:     // Ultima palabra    
                        ControlMenu(2, true, false, false);
                        return;
                    }
                }
            }
        }

        // Zoom items call ReducirAgrandar directly instead of going through ControlMenu, so they
        // check listaActiva themselves.
        for (k = 0; k < LX[3].length; k++) {
            if (e.getSource() == LX[3][k]) {
                switch (k) {
                    case 0: // Ajustar a pantalla
                        ControlMenu(13, true, false, false);
                        return;
                    case 1:
                        return;
                    case 2: // Tamaño 1X
                        if(!listaActiva) ReducirAgrandar(1);
                        return;
                    case 3: // Tamaño 1.25X
                        if(!listaActiva) ReducirAgrandar(1.25);
                        return;
                    case 4: // Tamaño 1.35X
                        if(!listaActiva) ReducirAgrandar(1.35);
                        return;
                    case 5: // Tamaño 1.5X
                        if(!listaActiva) ReducirAgrandar(1.5);
                        return;
                    case 6: // Tamaño 1.75X
                        if(!listaActiva) ReducirAgrandar(1.75);
                        return;
                    case 7: // Tamaño 2X
                        if(!listaActiva) ReducirAgrandar(2);
                        return;
                    case 8: // Tamaño 2.25X
                        if(!listaActiva) ReducirAgrandar(2.25);
                        return;
                    case 9: // Tamaño 2.5X
                        if(!listaActiva) ReducirAgrandar(2.5);
                        return;
                    case 10: // Tamaño 2.75X
                        if(!listaActiva) ReducirAgrandar(2.75);
                        return;
                    case 11: // Tamaño 3X
                        if(!listaActiva) ReducirAgrandar(3);
                        return;
                }
            }
        }

        if (HayLista) {
        for (k = 0; k < LX[4].length; k++) {
            if (e.getSource() == LX[4][k]) {
                switch (k) {
                    case 0:     // Editar lista
                        ControlMenu(10, true, false, false);
                        return;
                    case 1:
                        return;
                    case 2:     // Agregar página
                        ControlMenu(12, true, false, false);
                        return;
                    case 3:     // Quitar página
                        ControlMenu(11, true, false, false);
                        return;
                    }
                }
            }
        }
        
        // Clipboard items pass Alt for page or all pages, Shift for ASCII, and ctrl false; the
        // selection items pass ctrl true, which case 14 does not read.
        for (k = 0; k < LX[5].length; k++) {
            if (e.getSource() == LX[5][k]) {
                switch (k) {
                    case 0:     // Página actual
                        ControlMenu(1, false, true, false);
                        return;
                    case 1:     // Todas las páginas
                        ControlMenu(2, false, true, false);
                        return;
                    case 2:
                      return;
                    case 3:     // Página actual
                        ControlMenu(1, true, true, false);
                        return;
                    case 4:     // Todas las páginas
                        ControlMenu(2, true, true, false);
                        return;
                    case 5:
                      return;
                    case 6:     // Selección
                        ControlMenu(14, false, false, true);
                        return;
                    case 7:     // Selección ASCII
                        ControlMenu(14, true, false, true);
                        return;
                    }
                }
            }
        
        // Save items send the same codes with ctrl true, which PonClip gets as esarch; items 6 and
        // 7 are the two PDF exports.
        for (k = 0; k < LX[6].length; k++) {
            if (e.getSource() == LX[6][k]) {
                switch (k) {
                    case 0:     // Página actual RTF
                        ControlMenu(1, false, true, true);
                        return;
                    case 1:     // Todas las páginas RTF
                        ControlMenu(2, false, true, true);
                        return;
                    case 2:
                      return;
                    case 3:     // Página actual ASCII
                        ControlMenu(1, true, true, true);
                        return;
                    case 4:     // Todas las páginas ASCII
                        ControlMenu(2, true, true, true);
                        return;
                    case 5:
                      return;
                    case 6:     // Página actual PDF
                        ControlMenu(17, true, false, true);
                        return;
                    case 7:     // Todas las páginas PDF
                        ControlMenu(18, true, false, true);
                        return;
                    }
                }
            }
        
        // Termina actionPerformed()
        
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    // Controla teclas presionadas 
    @Override
    public void keyPressed(KeyEvent e) {
        // Modifier state comes from the press and release events of Shift, Ctrl and Alt rather
        // than from each event's flags; every other key passes those flags to ControlMenu.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
                shift = true;
                break;
            case KeyEvent.VK_CONTROL:
                ctrl = true;
                if (cmp != null) {
                    // Ctrl press and release are also reported to Edicion as pqc(1) and pqc(2).
                    cmp.pqc(1);
                }
                break;
            case KeyEvent.VK_ALT:
                alt = true;
                break;
            case KeyEvent.VK_ESCAPE:
                ControlMenu(9, shift, alt, ctrl);
                break;
            case KeyEvent.VK_PAGE_UP:
                ControlMenu(7, shift, alt, ctrl);
                break;
            case KeyEvent.VK_PAGE_DOWN:
                ControlMenu(8, shift, alt, ctrl);
                break;
            case KeyEvent.VK_END:
                ControlMenu(2, shift, alt, ctrl);
                break;
            case KeyEvent.VK_HOME:
                ControlMenu(1, shift, alt, ctrl);
                break;
            case KeyEvent.VK_LEFT:
                ControlMenu(3, shift, alt, ctrl);
                break;
            case KeyEvent.VK_UP:
                ControlMenu(5, shift, alt, ctrl);
                break;
            case KeyEvent.VK_RIGHT:
                ControlMenu(4, shift, alt, ctrl);
                break;
            case KeyEvent.VK_DOWN:
                ControlMenu(6, shift, alt, ctrl);
                break;
            case KeyEvent.VK_MINUS:
                 ControlMenu(11, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_A:
                 ControlMenu(17, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_D:
                 ControlMenu(18, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_F:
                 ControlMenu(16, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_L:
                 ControlMenu(10, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_P:
                 ControlMenu(13, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_DELETE:
                 ControlMenu(15, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_INSERT:
                 ControlMenu(14, shift, alt, ctrl);
                 break;
            case KeyEvent.VK_PLUS:
                 ControlMenu(12, shift, alt, ctrl);
                 break;
        }
        
        // Termina keyPressed()
        
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Clears the flags that keyPressed set.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
                shift = false;
                break;
            case KeyEvent.VK_ALT:
                alt = false;
                break;
            case KeyEvent.VK_CONTROL:
                ctrl = false;
                if (cmp != null) {
                    cmp.pqc(2);
                }
                break;
        }
        
        // Termina keyReleased()
        
    }

    // Clase para interceptar el cierre de ventana
    class WindEvD extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            // Closing goes through the Exit code so images are released and Termino is set; while
            // Lista is open, ControlMenu ignores the request.
            ControlMenu(9, false, false, false);
        }
    }
 
    // Pide la palabra a buscar dentro del desplegado
    private void  CambiaBuscar() {
        // On the first call a word supplied by the caller is dropped, so the dialog starts empty.
        if(HayBuscarELSI) {
            HayBuscarELSI=false;
            palbus="";
        }
        // HayContF stays true until the dialog closes, so repeated Ctrl+F presses do not stack
        // dialogs.
        if(HayContF) return;
        HayContF=true;
        // Modal, so setVisible at the end blocks until one of the handlers disposes the dialog.
        JDialog JD=new JDialog(PS, ParmSis.Idioma?"Buscar en listado una palabra (crtl+F)":"Find in print one word (crlt+f)",true);
        JPanel JP=new JPanel(new GridLayout(3,1));
        JLabel JL=new JLabel(ParmSis.Idioma?"Palabra a buscar:":"Word to find:");
        final JTextField JT=new JTextField(palbus,30);
        JPanel JPB=new JPanel();
        JPB.setLayout(new BoxLayout(JPB,BoxLayout.X_AXIS));
        JButton JB=new JButton(ParmSis.Idioma?"Aceptar":"Accept");
        JB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // The button and Enter in the field do the same thing: store the trimmed lower-case
               // word, disable Find, run the full search, and enable Find again only if something
               // matched.
               String res=JT.getText();
               if(res!=null) {
                  palbus=res.trim().toLowerCase();               
                  MX[2].setEnabled(false);
                  if(BuscarPalabra()) {
                      MX[2].setEnabled(true);
                  }
               }
               HayContF=false;
               JD.dispose();
            }    
        });
        JT.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               String res=JT.getText();
               if(res!=null) {
                  palbus=res.trim().toLowerCase();               
                  MX[2].setEnabled(false);
                  if(BuscarPalabra()) {
                      MX[2].setEnabled(true);
                  }
               }
               HayContF=false;
               JD.dispose();
            }
        });
        JD.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the dialog this way keeps the old word and the old marks.
                HayContF=false;
                JD.dispose();
            }
        });
        JPB.add(Box.createGlue());
        JPB.add(JB);
        JPB.add(Box.createGlue());
        JP.add(JL);
        JP.add(JT);
        JP.add(JPB);
        JD.setContentPane(JP);
        JD.pack();
        JD.setLocationRelativeTo(PS);
        JD.setVisible(true);
        // Termina CambiaBuscar() 
    }
   
    // Marca en todas las páginas los textos que contienen la palabra buscada
    private boolean BuscarPalabra() {
        // Scans every page's command stream in InfImp, counting text runs whose lower-case text
        // contains palbus and setting bit 0x40 on their flag byte; runs that do not match have
        // that bit cleared. Returns true if any run matched.
        int ap,i;
        String SS;
        int nppal[]=new int[TotPag];
        boolean cont,HayPal;
        HayPal=false;
        for(i=0;i<TotPag;i++) {
            ap=ApPag[i];  
            nppal[i]=0;
            // A page must start with command 0x01; otherwise the scan stops and returns false with
            // ppal unchanged.
            if(InfImp[ap]!=0x01) {
                return false;
                }
            ap++;
            cont=true;
            while(cont) {
                // Each command byte is followed by a fixed number of operand bytes that are
                // skipped, except text and point lists, whose lengths are read from the stream; an
                // unknown command ends the scan with false.
                switch(InfImp[ap++]) {
                case 0x02: // Fín de formulario
                    cont=false;
                    break;                    
                case 0x03: // Informa fuente
                    ap++;
                    break;                    
                case 0x04: // Párrafo
                    ap++;
                    break;                     
                case 0x05: // Texto
                    // Text layout: three bytes, a flag byte, a length byte ncar, then ncar text
                    // bytes, decoded with the platform default charset.
                    ap+=3;
                    // Clearing the top two bits first drops the mark left by an earlier search.
                    InfImp[ap]&=0x3F;
                    int ncar=InfImp[ap+1];
                    SS=new String(InfImp,ap+2,ncar).toLowerCase();
                    // Example: palbus "total" matches runs "Total" and "Total neto" on one page,
                    // so that page counts 2. An empty word never matches.
                    if(palbus.length()>0&SS.contains(palbus)) {
                        nppal[i]++;
                        InfImp[ap]+=0x40;
                        HayPal=true;
                    }
                    ap+=ncar+2;
                    break;
                case 0x06:    // Avance vertical en pias
                    ap+=4;
                    break;
                case 0x07:    // acumulación achicar
                    ap+=3;
                    break;
                case 0x08:    // Inicia barra
                    break;
                case 0x09:    // Rectángulo
                    ap+=13;
                    break;        
                case 0x0A:    // Círculo                    
                    ap++;
                    break;
                case 0x0B:    // Total de puntos y 4 bytes por punto
                    // Example: a point count of 3 skips 12 bytes.
                    int TotPI=InfImp[ap++];
                    ap+=TotPI*4;
                    break;
                case 0x0C:    // Pos X y Y
                    ap+=4;
                    break;
                case 0x14:
                case 0x15:
                    ap+=10;
                    break;
                case 0x16:
                    ap+=13;
                    break;
                case 0x17:
                case 0x18:
                case 0x19:
                case 0x1B:
                    ap+=10;
                    break;
                default :
                    // Términa búsqueda
                    return false;                      
                    // Termina case 
                }
                // Termina while(cont) 
            }
            // Termina for
        }
        if(HayPal) {
            // Counts are copied into ppal in place so Edicion sees them; the pages are reloaded
            // and the view jumps to the first match.
            for(i=0;i<TotPag;i++) ppal[i]=nppal[i];
            cmp.RecargaPaginas();
            HayBuscar=true;
            BuscarPalabra(3);
            return true;
        }
        // With no match, every count is zeroed and the view returns to the start.
        for(i=0;i<TotPag;i++) ppal[i]=0;        
        HayBuscar=false;
        cmp.RecargaPaginas();
        cmp.AjustaPos(1);        
        return false;
        // Termina BuscarPalabra()
        
    }
    
    // Reduce o agranda componente
    private void ReducirAgrandar(double valor) {
        // Takes any factor from the Size menu; 0 means fit to width.
        FacRed = valor;
        CTam();
    }

    // Edita lista
    private void EditaLista() {
        if (!HayLista) {
            return;
        }

        // Disables this frame and opens Lista on the shared pags with the current page;
        // listaActiva blocks ControlMenu until Lista calls ListaFin.
        this.setEnabled(false);
        lista = new Lista(this, tpa, pags, cmp.NumPag(), Strs, mne);
        listaActiva = true;
        lista.setEnabled(true);
        lista.setVisible(true);
    }

    // Método llamado desde lista cuando termina la edición de la lista
    public void ListaFin(int tp) {
        if (!HayLista) {
            return;
        }
        // Stores the value Lista returns and enables the frame again.
        tpa = tp;
        this.setEnabled(true);
        listaActiva = false;
    }

    // Agrega o quita página en display
    private void ListaAgrQui(boolean agregar) {
        if (!HayLista) {
            return;
        }
        // Marks or unmarks the page on screen; NumPag is 1-based, pags is 0-based.
        pags[cmp.NumPag() - 1] = agregar;
    }

    private ClipRTF IniciaRTF(boolean esarch,boolean esrtf) {
        int error;
        // Builds a ClipRTF over the whole buffer with FS[0].PuntosX, and returns null when the
        // builder reports an error.
        ClipRTF ds = new ClipRTF(this, InfImp, FS, Papel, PapelAncho, PapelAlto, MargenAncho, MargenAlto,Marco, Orientacion,esarch, FS[0].PuntosX, true, null,getGraphics(), Ima, Opciones);
        error = ds.HayError();
        if (error > 0) {
            ds = null;
            return null;
        }
        return ds;
    }

    private ClipASCII IniciaASCII(boolean esarch) {
        int i;
        // Uses the smallest PuntosX among defined fonts, starting from slot 0 whether it is
        // defined or not. Example: 8.0 in slot 0 and 6.5 in slot 2 give 6.5. A result of zero
        // returns null.
        double avx=FS[0].PuntosX;
        for(i=0;i<10;i++) if(FS[i].Definido&&FS[i].PuntosX<avx) avx=FS[i].PuntosX;
        if(avx==0) return null;
        ClipASCII ds = new ClipASCII(this, InfImp, FS, Papel, PapelAncho, PapelAlto, MargenAncho, MargenAlto,
                                     Marco, Orientacion,esarch, avx, true, null,false);
        if(ds==null) return null;        
        if (ds.HayError()>0) {
            ds = null;
            return null;
        }
        return ds;
    }

    private boolean PonClip(int v, boolean esrtf, boolean esarch) {
        int i, usadll, ap;
        int msxi, msxf, msyi, msyf, avp;
        boolean rg;

        // v 1 copies the current page, 2 every page marked in pags, 3 the selection rectangle;
        // esrtf picks RTF or ASCII and esarch is passed to the builder. Returns true once a
        // builder ran, even if it later reported an error.
        if (!HayClipb) {
            return false;
        }
        rg = false;
        usadll = esrtf ? 1 : 0;
        switch (v) {
            case 1: {       // Actual página
                // -1 for both vertical limits and 0 for the advance are passed where no selection
                // applies.
                msyi = -1;
                msyf = -1;
                if (usadll > 0) {
                    ClipRTF ds;
                    if ((ds = IniciaRTF(esarch,esrtf)) == null) {
                        return false;
                    }
                    // NumPag is 1-based while ApPag is indexed from 0.
                    ap=ApPag[cmp.NumPag()-1];
                    ds.CargaPagina(ap,msyi,msyf,0);
                    if(ds.HayError()==0) ds.Fin();
                    rg = true;
                    ds = null;
                    break;
                }

                ClipASCII ds;
                if ((ds = IniciaASCII(esarch)) == null) {
                    return false;
                }
                ap=ApPag[cmp.NumPag()-1];
                ds.CargaPagina(ap,msyi,msyf,0);
                if(ds.HayError()==0) ds.Fin();
                rg = true;
                ds = null;
                break;
            }
            case 2: {       // Todas las páginas
                msyi = -1;
                msyf = -1;
                if (usadll > 0) {
                    ClipRTF ds;
                    if ((ds = IniciaRTF(esarch,esrtf)) == null) {
                        return false;
                    }
                    for (i = 0; i < TotPag; i++) {
                        if (pags[i]) {
                            ap = ApPag[i];
                            ds.CargaPagina(ap, msyi, msyf, 0);
                            if (ds.HayError() > 0) {
                                break;
                            }
                            // BrincaHoja follows each listed page unless it is the document's last
                            // page; any error stops the loop at once.
                            if (i < TotPag - 1) {
                                ds.BrincaHoja();
                            }
                            if (ds.HayError() > 0) {
                                break;
                            }
                        }
                    }
                    // Fin runs only when no error occurred.
                    if (ds.HayError() == 0) {
                        ds.Fin();
                    }
                    rg = true;
                    ds = null;
                    break;
                }

                ClipASCII ds;
                if ((ds = IniciaASCII(esarch)) == null) {
                    return false;
                }
                for (i = 0; i < TotPag; i++) {
                    if (pags[i]) {
                        ap = ApPag[i];
                        ds.CargaPagina(ap, msyi, msyf, 0);
                        if (ds.HayError() > 0) {
                            break;
                        }
                        if (i < TotPag - 1) {
                            ds.BrincaHoja();
                        }
                        if (ds.HayError() > 0) {
                            break;
                        }
                    }
                }
                if (ds.HayError() == 0) {
                    ds.Fin();
                }
                rg = true;
                ds = null;
                break;
            }
            case 3: {       // Area seleccionada
                // The selection is in screen pixels on page NumPagEsp; dividing by FacRed gives
                // paper units. Example: ry 300 and rh 150 at FacRed 1.5 give 200 to 300.
                ap = ApPag[cmp.NumPagEsp() - 1];
                msxi = cmp.rx;
                msxf = cmp.rx+cmp.rw;
                msyi = cmp.ry;
                msyf = cmp.ry+cmp.rh;
                msxi = (int) (msxi / FacRed);
                msxf = (int) (msxf / FacRed);
                msyi = (int) (msyi / FacRed);
                msyf = (int) (msyf / FacRed);
                avp = (int) (cmp.avp / FacRed);
                if (esrtf) {
                    ClipRTF ds;
                    if ((ds = IniciaRTF(esarch,true)) == null) {
                        return false;
                    }
                    ds.CargaPagina(ap, msyi, msyf, avp);
                    if(ds.HayError()==0) ds.Fin();
                    rg = true;
                    ds = null;
                    break;
                }
                ClipASCII ds;
                if ((ds = IniciaASCII(esarch)) == null) {
                    return false;
                }
                ds.CargaPagina(ap, msyi, msyf, avp);
                if (ds.HayError() == 0) {
                    ds.Fin();
                }
                rg = true;
                ds = null;
                break;
            }
        }
        // Every path that ran a builder ends the selection in Edicion; the early returns skip
        // this.
        cmp.FinRec();
        return rg;
        // Termina PonClip()
        
    }
    
    public void InicioFinRec(boolean ini) {
        // Enables or disables the two clipboard selection items together.
        LX[5][6].setEnabled(ini);
        LX[5][7].setEnabled(ini);
    }
    
    // Termina clase Desplegar 
}
