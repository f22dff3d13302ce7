/*
 * Lays out, paints and drives a keyboard and mouse selection menu over the fields of a VS screen
 * area. Inicia runs once, on the first paint, and computes the shared column width mc, the layout
 * flags and the shaded colors that PintaI and paintComponent then use to draw the title, column
 * headers, option cells, the highlight and the option texts. InicioLectura clears every
 * Seleccionable flag, because Lectura only sets them. Lectura then decodes which Tipo 4 fields can
 * be chosen and calls ProcesarLectura, which consumes codes from InfLec and moves ApCsS until a
 * function key or a choice ends the read. PasaLectura encodes that result, and the mouse handlers
 * feed codes 16 and 10 back in through PonerInf.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

class VSMOP extends VS {
        private static final long serialVersionUID = 1L;
	/**
	 * Indices into Area.Campo of Tipo 4 fields: ApCsP and ApCsU bound the range that key and mouse
	 * searches scan, ApCsS is the current selection (-1 paints none), ApCsM is the field last
	 * scanned by the hover handler, and ApCsE keeps the selection when a read ends.
	 */
	private int ApCsP=-1,ApCsM=-1,ApCsU=-1,ApCsS=-1,ApCsE=-1;
	/**
	 * 1-based ordinal of the chosen option among all Tipo 4 fields, set by code 8 in
	 * ProcesarLectura; 0 means nothing chosen yet.
	 */
	private int TNOP=0;
        /**
         * cfc fills the option panel and column cells, cfo fills the column headers, and c1/c2 are
         * the light and dark bevel edges taken from Color[5].
         */
        private Color cfc,cfo,c1,c2;
        /**
         * tm: memory text lines exist; tl: a Tipo 1 field with Ind 2 is the title; pv: Inicia
         * still pending; mo: a Tipo 1 field has Ind 4; he: columns of width mc would overlap, so
         * RecCam uses real widths.
         */
        private boolean tm,tl,pv,mo,he;
        /**
         * cf is the background color index Color[0]; mc is the common column width shared by
         * headers, cells and highlights.
         */
        private int cf,mc;
        /**
         * Bevel edge colors derived from cf and used around column headers and cells.
         */
        private Color q1,q2;

	public VSMOP(byte[] Inf) {
		super(Inf);
		addMouseListener(new MopMouseEv());
		addMouseMotionListener(new MopMouseEvM());
                // Only PintaI tests pv, and Inicia clears it, so layout and colors are computed
                // once, on the first paint.
                pv=true;                                  // Cargar Parametros al colocar en pantalla
	}
public void Flecha(int op) {                    // no usar
}
public void CambioTA() {                        // no usar
}
public void ManejoCaret(int Op) {               // no usar
}
    /**
     * Returns the screen box of the run of consecutive Tipo 5 fields starting at index i. Position
     * and height come from the first field of the run, and the width spans from its column to the
     * end of the last field. With op 0 and no overlap (he false), the width is replaced by mc so
     * every highlight has the same width; op 1 gives the real width. If field i is not Tipo 5, the
     * loop does not run and x, y, h stay 0.
     */
    private Rectangle RecCam(int i,int op) {
        int h = 0,w = 0,y = 0,x = 0;
        while (i < Area.Campo.length && Area.Campo[i].Tipo == 5) {
            if (x == 0) {
                x = Area.Campo[i].C;
                y = MuY(Area.Campo[i].R);
                h = MuY(Area.Campo[i].TR);
            }
            // The run ends at the array end or at the next field that is not Tipo 5, and only that
            // last field sets the width, e.g. first C 10, last C 18 with TC 5 gives 13 columns.
            if (i + 1 == Area.Campo.length || Area.Campo[i + 1].Tipo != 5) {
                w = Area.Campo[i].C - x + Area.Campo[i].TC;
            }
            i++;
        }
        
        // mc is already a screen width, so only the other branch needs MuX.
        if (op == 0 && (!he)) {
            w = mc;
        } else {
            w = MuX(w);
        }
        
        x = MuX(x);
        return new Rectangle(x,y,w,h);
    }

    /**
     * Real screen width of the option text run starting at c, used by Inicia to size mc.
     */
    private int MX(int c) {
        Rectangle r = RecCam(c,1);
        return r.width;
    }

    /**
     * Sets tl, mo and tm, finds mc as the widest header or option run, then widens mc when every
     * column starts at the same column. It sets he when columns of width mc would overlap, derives
     * the fill and bevel colors, and clears pv.
     */
    private void Inicia () {
        int c = 0,m = 0,w;  
        int i;
        boolean s, q, u = true;
        tl = false; 
        mo = false;
        for (i=0; i < Area.Campo.length; i++) {
            if (Area.Campo[i].Tipo == 1) {
		if (Area.Campo[i].Ind == 2) 
                    tl = true;
		if (Area.Campo[i].Ind == 4) 
                    mo = true;                
            }	
        }
        tm = (Area.Linea.length > 0);                   // existe textos memoria
        s = false;
        // When a title exists, the first Tipo 1 field is the title and is skipped, so it does not
        // widen the columns.
        for (i = 0; i < Area.Campo.length; i++) {
            if (Area.Campo[i].Tipo == 1) {
                if ((!s) && tl) {
                    s = true;
                } else {
                    if (MuX(Area.Campo[i].TC) > m)
                        m = MuX(Area.Campo[i].TC);
                }
            } else if (Area.Campo[i].Tipo == 4) {
                // A Tipo 4 field's option text is the Tipo 5 run that follows it, hence MX(i + 1).
                w = MX(i + 1);
                if (w > m) 
                    m = w;
	    }	
        }
        mc = m;                                         // ajusta el valor minimo columna al ancho campo selec
        // u stays true only if every non-title Tipo 1 header sits in column c and the first Tipo 4
        // field also starts there. If mo holds but there is no non-title header, c stays 0.
        if (mo) {
            q = false;
            s = false;
            for (i = 0; i < Area.Campo.length; i++) { 	
                if (Area.Campo[i].Tipo == 1) {
                    if ((!s) && tl) {
                        s = true;
                    } else if (!q) {
                        q = true;
                        c = Area.Campo[i].C;
                    } else if (c != Area.Campo[i].C) {
                        u = false;
                        break;
                    }
                }
            }
            if (u) {
                for (i=0; i < Area.Campo.length; i++) { 	
                    if (Area.Campo[i].Tipo == 4) {
                        if (Area.Campo[i].C != c)
                            u = false;
                        break;
                    }
                } 
            }
        } else {
            u = false;
        }
        // In this single-column case mc grows to nearly the area width: TC - 6 columns, or TC - 8
        // with memory texts, and it is never reduced.
        if (u) {                    // si todos campos en misma columna 
					// ajusta columna afectar letras seleccion
            m = Area.TC - 6;		// texto campos seleccion
            if (tm) 
                m -= 2;             // texto memoria           
            m = MuX(m);             // se ajusta al ancho fuente
            if (m > mc) 
                mc = m;
        } 
        // The overlap test runs only for these two area heights. It compares each field's start
        // plus mc with the next field's start in array order, regardless of row.
        he = false;
        if ((tm && Area.TR == 3) || ((!tm) && Area.TR == 1)) {
            for (i = 0; i < Area.Campo.length - 1; i++) {	
                if ((MuX(Area.Campo[i].C) + mc) > MuX(Area.Campo[i + 1].C)) {
                    he = true;
                    break;
                }
            }
        }
        cf = Area.Color[0];
        // When the background and Color[5] match, both fills are shaded from the background. A
        // channel at 255 goes down 32 (cfc) and 64 (cfo), any other nonzero value goes up 32 and
        // down 32, and 0 stays 0. For example, 255,128,0 gives cfc 223,160,0 and cfo 191,96,0.
        if (Area.Color[0] == Area.Color[5]) {       // menu pantalla
            int bc = 0,gc = 0,rc = 0,bo = 0,go = 0,ro = 0;
            int r = Pantalla.TColorDes[cf].getRed();
            int g = Pantalla.TColorDes[cf].getGreen();
            int b = Pantalla.TColorDes[cf].getBlue();
            if (r == 255) {
                rc = r-32;
                ro = r-64;
            } else if (r != 0) { 
                rc = r+32;
                ro = r-32;
            }
            if (g == 255) {
                gc = g-32;
                go = g-64;
            } else if (g != 0) { 
                gc = g+32;
                go = g-32;
            }
            if (b == 255) {
                bc = b-32;
                bo = b-64;
            } else if (b != 0) { 
                bc = b+32;
                bo = b-32;
            }
            // Pure black cannot be shaded by the rules above, so it gets fixed grays of 32 and 64.
            if (r == 0 && g == 0 && b == 0) {
                bc = 32;
                gc = 32;
                rc = 32;
                bo = 64;
                go = 64;
                ro = 64;
            }
            cfc = ColorS(rc,gc,bc);
            // A separate header color index (Color[1]) is used as is; only a header color equal to
            // the background is derived.
            if (Area.Color[1] == Area.Color[0]) {
                cfo = ColorS(ro,go,bo);
            } else {
                cfo = Pantalla.TColorDes[Area.Color[1]];
            }
        } else {
            // Here the panel takes Color[5] directly, and a header color equal to the background
            // is shaded from Color[5]: 255 goes down 32, other nonzero values go up 32, and black
            // becomes 32,32,32.
            int bo = 0,go = 0,ro = 0;
            cfc = Pantalla.TColorDes[Area.Color[5]];
            if (Area.Color[1] == Area.Color[0]) {
                int r = Pantalla.TColorDes[Area.Color[5]].getRed();
                int g = Pantalla.TColorDes[Area.Color[5]].getGreen();
                int b = Pantalla.TColorDes[Area.Color[5]].getBlue();
                if (r == 255) {
                    ro = r - 32;
                } else if (r != 0) { 
                    ro = r + 32;
                }
                if (g == 255) {
                    go = g - 32;
                } else if (g != 0) { 
                    go = g + 32;
                }
                if (b == 255) {
                    bo = b - 32;
                } else if (b != 0) { 
                    bo = b + 32;
                }
                if (r == 0 && g == 0 && b == 0) {
                    bo = 32;
                    go = 32;
                    ro = 32;
                }
                cfo = ColorS(ro ,go ,bo);
            } else {
                cfo = Pantalla.TColorDes[Area.Color[1]];
            }
        }
        // The palette index is offset by 2 before the lookup; variants 1 and 2 give the light and
        // dark bevel edges.
        c1 = ParmSis.SacarColInv(Area.Color[5]-2,1);
        c2 = ParmSis.SacarColInv(Area.Color[5]-2,2);
        q1 = ParmSis.SacarColInv(cf-2,1);
        q2 = ParmSis.SacarColInv(cf-2,2);
        pv = false;
    }

    /**
     * Paints the static part: background effect, base area, the beveled option panel when memory
     * texts exist without aligned columns, then every Tipo 1 field, either as a centered title or
     * as a beveled column header.
     */
    public void PintaI(Graphics g) {
        boolean s;
        int w,xx,yy,ww,hh;
        int x,y;
        
        if (pv) 
            Inicia();
        s = true;
        if (creafondo)
            Efecto(tm);                          // solo 1 vez, luego queda
        PintaInicio(g);
        // The panel starts one cell in and, when a title exists, starts below it at 1.5 rows. Its
        // top and left edges get c1 and its bottom and right edges get c2, so it looks raised.
        if (tm && (!mo)) {                       // con ulima columna campos
            xx = SAvanceX + CorX;
            if (!tl) {
                yy = SAvanceY / 2 + CorY;
            } else {
                yy = (int) (1.5 * SAvanceY + 1.0);
            }
            hh = MuY(Area.TR) - yy - (SAvanceY / 2 - CorY);
            ww = MuX(Area.TC - 2) - (2 * CorX);
            g.setColor(cfc);
            g.fillRect(xx,yy,ww,hh);
            g.setColor(c1);
            ww--;
            g.drawLine(xx,yy,xx + ww,yy);                                  // horizontal    
            g.drawLine(xx,yy,xx,yy + hh);                                  // vertical      
            g.setColor(c2);
            g.drawLine(xx,yy + hh,xx + ww,yy + hh);                        // horizontal inf
            g.drawLine(xx + ww,yy + hh,xx + ww,yy);                        // vertical dere 
        }
        for (int i = 0; i < Area.Campo.length; i++) {
            if (Area.Campo[i].Tipo == 1) {      			// Texto Campo 
                // Only the first Tipo 1 field takes this branch, because s is cleared below; every
                // later one is drawn as a header.
                if (tl && s) {                    				// con Titulo y cabeza
                    xx = CorX;
                    yy = CorY;
                    ww = MuX(Area.TC) - (2 * CorX);
                    if (tm) {
                        hh = (int) (1.5 * SAvanceY - CorY);
                    } else {
                        hh = SAvanceY - CorY - 1;          
                    }
                    // The title is centered over the full area width, e.g. area width 400 and text
                    // width 100 gives x = 150.
                    w = Pantalla.FMS.stringWidth(Area.Campo[i].InfA);
                    x = (MuX(Area.TC) - w) / 2;         
                    y = 1 + CorY + (hh - SAvanceY) / 2;
                    s = false;
                    // The box extends 10 pixels on each side of the text. Its bevel colors are
                    // swapped relative to the panel (c2 top-left, c1 bottom-right).
                    if (bf != null) {                           // Cuadro fondo Titulo
                        g.setColor(Pantalla.TColorDes[Area.Color[0]]);
                        g.fillRect(x - 10,y - 1,w + 20,SAvanceY + 5);
                        g.setColor(c2);
                        g.drawLine(x - 10,y - 1,x - 10 + w + 20,y - 1);            // horiz sup
                        g.drawLine(x - 10,y - 1,x - 10,y - 1 + SAvanceY + 5);      // vert izq
                        g.setColor(c1);
                        g.drawLine(x - 10,y - 1 + SAvanceY + 5,x - 10 + w + 20,y - 1 + SAvanceY + 5); // horiz inf
                        g.drawLine(x - 10 + w + 20,y - 1 + SAvanceY + 5,x - 10 + w + 20,y - 1);       // vert der
                    }
                    // If the title color equals the background, the palette index is moved by 8 so
                    // the text stays visible: 12 becomes 4 and 3 becomes 11. Indices 18 and above
                    // are used unchanged.
                    if ((Area.Color[2] == Area.Color[0]) && (Area.Color[2] < 18)) {       // color Letra
                        if (Area.Color[2]>9) {                                  // Titulo
                            g.setColor(Pantalla.TColorDes[Area.Color[2] - 8]);
                        } else {  
                            g.setColor(Pantalla.TColorDes[Area.Color[2] + 8]);
                        }
                    } else {
                        g.setColor(Pantalla.TColorDes[Area.Color[2]]);
                    }
                    y++;                                                      //  centrar letras en recuadro
                } else {
                    // A header box starts one column left of the field and is mc plus two cell
                    // widths wide. Its text is centered in that box rather than placed at the
                    // field's own column.
                    x = MuX(Area.Campo[i].C);
                    y = MuY(Area.Campo[i].R);
                    xx = MuX(Area.Campo[i].C - 1);
                    ww = mc + (2 * SAvanceX);
                    g.setColor(cfo);
                    g.fillRect(xx,y,ww,MuY(Area.Campo[i].TR));        // Fondo campo
                    g.setColor(q1);
                    g.drawLine(xx,y,xx + ww,y);                                 // horizontal sup    
                    g.drawLine(xx,y,xx,y + SAvanceY);                         // vertical izq      
                    g.setColor(q2);
                    g.drawLine(xx + 1,y + SAvanceY -1,xx + ww,y + SAvanceY -1);     // horizontal inf
                    g.drawLine(xx + ww,y,xx + ww,y + SAvanceY -1);        // vertical dere 
                    x = xx + ww / 2 - Pantalla.FMS.stringWidth(Area.Campo[i].InfA) / 2;
                    g.setColor(Pantalla.TColorDes[Area.Color[2]]);                          
                    y--;                                 // centra verticalmente letras en el recuadro
                }
                g.drawString(Area.Campo[i].InfA,x, y + Pantalla.DesfB);
            }
        }     
    }

    /**
     * True when no header or option field lies below field c in the same starting column, i.e. c
     * ends its column. It is used to draw the column's bottom edge only once.
     */
    private boolean UltFila(int c) {
        for (int i = 0; i < Area.Campo.length; i++) {
            if ((Area.Campo[i].Tipo == 1 || Area.Campo[i].Tipo == 4) && Area.Campo[i].C == Area.Campo[c].C && Area.Campo[i].R > Area.Campo[c].R) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws nothing until the area is marked Revisada. After the static part it walks the fields
     * in order, so each Tipo 5 text is colored by the PonerSel value of the Tipo 4 field that
     * precedes it.
     */
    public void paintComponent(Graphics g) {
        if (!Area.Revisada)
            return;
        g.setFont(Pantalla.FontPS);
        PintaI(g);
        boolean PonerSel = false;
        int nc = 0;
        for (int i = 0; i < Area.Campo.length; i++) {
            if (Area.Campo[i].Tipo == 4) {
                // The highlight box is the option text run that follows the Tipo 4 field.
                Rectangle r = RecCam(i + 1,0);
                PonerSel = false;
                if (i == ApCsS) 
                    PonerSel = true;
                // nc counts Tipo 4 fields in order, so when HayPag holds, the ci-th option is
                // highlighted as well as the selection.
                if (nc == ci && HayPag) 
                    PonerSel = true;
                // With aligned columns each option gets its own cell with side edges. The cell
                // starts one column left of the option text, to line up with the headers.
                if (mo) {
                    int x = MuX(Area.Campo[i+1].C-1);
                    g.setColor(cfc);
                    g.fillRect(x,r.y,mc + (2 * SAvanceX),SAvanceY + 1);//fondo normal
                    g.setColor(q1);
                    g.drawLine(x,r.y,x,r.y + SAvanceY + 1);                                 // vertical izq      
                    x += mc + (2 * SAvanceX);
                    g.setColor(q2);
                    g.drawLine(x,r.y,x,r.y + SAvanceY);              // vertical dere 
                    if (UltFila(i)) {                                                     // marca horizontal inf
                        g.drawLine(x,r.y + SAvanceY,x - (mc + (2 * SAvanceX)),r.y + SAvanceY);    
                    }
                }
                // If the highlight color equals the background and there are no memory texts, a
                // bevel outlines the highlight so it stays visible.
                if (PonerSel) {
                    g.setColor(Pantalla.TColorDes[Area.Color[3]]);
                    g.fillRect(r.x,r.y,r.width,r.height);   // seleccion
                    if ((Area.Color[0] == Area.Color[3]) && (!tm)) {
                        Color m1,m2;
                        m1 = ParmSis.SacarColInv(Area.Color[3]-2,1);
                        m2 = ParmSis.SacarColInv(Area.Color[3]-2,2);
                        g.setColor(m1);
                        g.drawLine(r.x,r.y,r.x + r.width-1,r.y);
                        g.drawLine(r.x,r.y,r.x,r.y + r.height-1);
                        g.setColor(m2);
                        g.drawLine(r.x,r.y + r.height-1,r.x + r.width-1,r.y + r.height-1);
                        g.drawLine(r.x + r.width-1,r.y,r.x + r.width-1,r.y + r.height-1);
                    }
                }
                nc++;
            }  
            // PonerSel is not reset here; it still holds the value set at the last Tipo 4 field,
            // which picks Color[4] for the selected option's text and Color[6] for the others.
            if (Area.Campo[i].Tipo == 5 && Area.Campo[i].InfA.length() > 0) {
                int ColInf;
                if (PonerSel) 
                    ColInf = Area.Color[4];
                else
                    ColInf = Area.Color[6];
                AttributedString AS1 = new AttributedString(Area.Campo[i].InfA);
                AS1.addAttribute(TextAttribute.FONT,Pantalla.FontPS);
                AS1.addAttribute(TextAttribute.FOREGROUND,Pantalla.TColorDes[ColInf]);
                // PosCS is 1-based: 2 underlines the second character, and values outside
                // 1..length underline nothing.
                if (Area.Tipo == 3) {                                        // marca desde Area
                    int pos = Area.Campo[i].PosCS;
                    if (pos >= 1 && pos <= Area.Campo[i].InfA.length())
                        AS1.addAttribute(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON,pos - 1,pos); 
                }
                Graphics2D g2d = (Graphics2D) g;                          
                g2d.drawString(AS1.getIterator(),MuX(Area.Campo[i].C),MuY(Area.Campo[i].R) + Pantalla.DesfB);
            }
        }
        super.PintaF(g);
    }     

    /**
     * Empties every option text, setting CXT to 127, and detaches each Tipo 6 image component
     * while lowering its use count by one.
     */
    public void BorrarCampos() {
        for (int i = 0; i < Area.Campo.length; i++) {	
            if (Area.Campo[i].Tipo == 5) {
                Area.Campo[i].InfA = new String();
                Area.Campo[i].CXT = 127;
            }
            if (Area.Campo[i].Tipo == 6) {
                if (Area.Campo[i].ima != null) {
                    remove(Area.Campo[i].ima);
                    Area.Campo[i].ima = null;
                    Area.Campo[i].imae.UsosIMAE(-1);
                }
            }
        }
    }

    /**
     * Escribir is cleared before the repaint is requested.
     */
    public synchronized void PintarArea() {
        Escribir=false;
        repaint();
    }

    /**
     * Clears the selection and every Seleccionable flag; Lectura only sets flags, so this reset
     * keeps earlier reads from leaving options active.
     */
    public void InicioLectura() {    // Inicializar Tiempo de Lectura
	Tiempo=-1;
        ApCsS=-1;
	for (int i = 0; i < Area.Campo.length; i++) {	
            Area.Campo[i].Seleccionable = false;
        }
    }

    /**
     * Decodes the selectable fields from Inf and starts a read. Each index is two bytes read as a
     * base-100 number minus one, e.g. bytes 1,5 give field 104. Any index that is out of range or
     * not a Tipo 4 field returns false, and indices stored before the bad one keep their new
     * values.
     */
    public boolean Lectura(int ind, int ncar, byte[] Inf) {   // Recibir Campos Selecccion
	int ApCsX=0;
	// The six bytes hold exactly three indices: current, first and last. Every Tipo 4 field
	// between first and last becomes selectable.
	if (Area.Tipo == 3) {                // Rellena Desde
            if (ncar != 6)
                return false;
            int i=0,j=0;
            while (i < 3) {                     // 0=actual, 1=primer campo, 2= ultimo
                ApCsX = Inf[j] * 100 + Inf[j+1] - 1;
                if (ApCsX < 0 || ApCsX >= Area.Campo.length || Area.Campo[ApCsX] == null || 
                                                                        Area.Campo[ApCsX].Tipo!=4)
                    return false;
                if (i == 0) 
                    ApCsS=ApCsX;
                if (i == 1) 
                    ApCsP=ApCsX;
                if (i == 2) 
                    ApCsU=ApCsX;
                i++;
                j=j+2;
            }
            for ( i = ApCsP; i <= ApCsU; i++) 
                if (Area.Campo[i].Tipo == 4) 
                    Area.Campo[i].Seleccionable = true;
        } else {                                     // Selecc Menu
            if (ncar < 5)                            // al menos sel actual, inicio, final 2 cam
                return false; 
            // Byte 0 is skipped and (ncar-1)/2 pairs follow, e.g. ncar 7 gives 3 pairs. The first
            // pair is the current selection, the second sets ApCsP, ApCsU becomes the largest
            // index listed, and only the listed fields become selectable.
            int i=0,j=1;
            int tc = (ncar-1)/2;
            ApCsU=-1;
            while( i < tc ) {           
                ApCsX = Inf[j] * 100 + Inf[j+1] - 1;  // pos_sel + 100 * sec    
                if (ApCsX < 0 || ApCsX >= Area.Campo.length || Area.Campo[ApCsX] == null
                                                        || Area.Campo[ApCsX].Tipo!=4)
                    return false;                     // error porque no hay campo selec en esa posicion
                if (i == 0) 
                    ApCsS = ApCsX;
                if (i == 1) 
                    ApCsP = ApCsX;
                if (ApCsX > ApCsU) 
                    ApCsU = ApCsX;                                        
                Area.Campo[ApCsX].Seleccionable = true;
                i++;
                j = j + 2;
            }
	}
        // A read time (TL) above 0 starts the timeout; otherwise Tiempo keeps the -1 set by
        // InicioLectura.
        if (Area.TL > 0)			// Tiempo de Lectura
            Tiempo=Area.TL;
        // Resets the result counters before ProcesarLectura, which also handles any codes already
        // waiting in InfLec.
        VSact=this;                         // mandalos mensajes del sistema a esta VS
        requestFocus();
	IndTFT=0;
        TNOP=0;
        PintarArea();
	ProcesarLectura(true);
        return true;
    }      

    /**
     * Consumes codes from InfLec between ApInfS and ApInfE and maps each to an action IndFC or a
     * function-key result IndTFT. It stops after the first code that ends the read, leaving any
     * later codes in the buffer. Calls with IndOp false do nothing unless a read is active.
     */
    public synchronized void ProcesarLectura(boolean IndOp) {
	boolean BuscarOtro;                           // avance desde borde
        int ApCsX,i,ColB,ApCsI;
        int IndFC;          // 0=codigo ingreso 1=inicio, 2=final, 3= izquierda, 4= derecha
	if (!IndOp && !HayLec) 
            return;
	if (IndOp) 
            HayLec=true;
	// ApCsI remembers the selection on entry, so a repaint is requested only if it changed.
	ApCsI=ApCsS;
        while (ApInfS < ApInfE) {
            // Every consumed code restarts the read timeout.
            if (Area.TL >0)			       // Tiempo de Lectura
                Tiempo=Area.TL;
                IndFC=0;
                switch (InfLec[ApInfS]) {
                    case 15: 				// Fin Campo
                        IndTFT=-1;
                        break;
                    case 18: 				// TAB Inicio
                        IndFC=4;                            
                        break;
                    case 16: 				// Retroceso
                        IndFC=7;
                        break;
                    case 10: 				// CR Indicar Campo
                        IndFC=8;
                        break;
                    default:
                        // Codes 1 to 6 are used directly as actions: first, last, left, right, up,
                        // down.
                        if (InfLec[ApInfS] >= 1 && InfLec[ApInfS] <= 6) {   /* Cursor */
                            IndFC=InfLec[ApInfS];
                            break;
                        }
                        // F1 to F9 count only if their bit in BitsTF is set, e.g. code 23 tests
                        // bit 2 and gives IndTFT 3. F9 instead acts as Enter and chooses the
                        // current field; a key whose bit is clear is ignored.
                        if (InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29) {   // F1 a F9
                            i=InfLec[ApInfS]-21;
                            if ((Area.BitsTF & (1 << i)) != 0) {
                                IndTFT=InfLec[ApInfS]-20;
                                if (IndTFT == 9) {			// TFT 09 : ENTER
                                    IndFC=8;
                                    IndTFT=0;
                                }
                            }
                            break;
                        }
                        if (InfLec[ApInfS] < ' ')		// Otros TAB de Control  
                            break;
                        // Letters are upper-cased and matched against CarSel of the selectable
                        // fields in range. The first match is selected and chosen at once.
                        char CarTec=InfLec[ApInfS];
                        if (CarTec >= 'a' && CarTec <= 'z') 
                            CarTec = (char) (CarTec-32);            // a Mayuscula
                        for (ApCsX = ApCsP; ApCsX <= ApCsU; ApCsX++) {
                            if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
                                if (Area.Campo[ApCsX].CarSel == CarTec) {
                                    IndFC=8;                        // Indicar Campo
                                    ApCsS=ApCsX;
                                    break;
                                }
                            }
                        }   
                }
            ApInfS++;
            if (IndFC > 0) {
                switch(IndFC) {
                    case 1: 					// Hasta primer campo
                        ApCsS = ApCsP;                
                        break;
                    case 2: 					// Hasta Ultimo campo
                        ApCsS = ApCsU;
                        break;
                    // Left and right wrap around only when the selection is exactly at ApCsP or
                    // ApCsU. Otherwise they step to the nearest selectable Tipo 4 field, staying
                    // put if none exists.
                    case 3: 					// Cursor Izquierda
                        if (ApCsS == ApCsP) {
                            ApCsS = ApCsU;
                            break;
                        }
                        ApCsX = ApCsS;
                        ApCsX--;
                        while (ApCsX >= ApCsP) {
                            if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
                                ApCsS = ApCsX;
                                break;
                            }
                            ApCsX--;
                        }
                        break;
                    case 4: 					// Cursor Derecha
                        if (ApCsS == ApCsU) {
                            ApCsS = ApCsP;
                            break;
                        }
                        ApCsX = ApCsS;
                        ApCsX++;
                        while (ApCsX <= ApCsU) {
                            if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable) {
                                ApCsS = ApCsX;
                                break;
                            }
                            ApCsX++;
                        }
                        break;
                    // Up searches backward for a selectable field in the same starting column,
                    // wrapping once from ApCsP to ApCsU. If the second pass also passes ApCsP, the
                    // selection stays unchanged.
                    case 5: 					// Cursor Arriba
                        i = 0;
                        ColB = Area.Campo[ApCsS].C;
                        BuscarOtro = true;
                        ApCsX = ApCsS;
                        while (BuscarOtro) {
                            ApCsX--;
                            if (ApCsX < ApCsP) {
                                if (i > 0) {
                                    BuscarOtro = false;
                                    break;
                                } else {
                                    ApCsX = ApCsU;
                                    i++;
                                }
                            }
                            if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable && Area.Campo[ApCsX].C == ColB) {
                                BuscarOtro = false;
                                ApCsS = ApCsX;
                                break;
                            }
                        }
                        break;
                    case 6: 					// Cursor Abajo
                        i = 0;
                        ColB = Area.Campo[ApCsS].C;
                        BuscarOtro = true;
                        ApCsX = ApCsS;
                        while (BuscarOtro) {
                            ApCsX++;
                            if (ApCsX > ApCsU) {
                                if (i > 0) {
                                    BuscarOtro = false;
                                    break;
                                } else {
                                    ApCsX = ApCsP;
                                    i++;
                                }
                            }
                            if (Area.Campo[ApCsX].Tipo == 4 && Area.Campo[ApCsX].Seleccionable && Area.Campo[ApCsX].C == ColB) {
                                BuscarOtro = false;
                                ApCsS = ApCsX;
                                break;
                            }
                        }
                        break;
                    // Code 16 is what the hover handler queues through PonerInf, so this moves the
                    // selection to the option under the mouse (ApCsM).
                    case 7: 					// Retroceso
                        if (ApCsM >= 0) ApCsS = ApCsM;
                        break;
                    // TNOP becomes the count of Tipo 4 fields from index 0 through the selection,
                    // e.g. Tipo 4 fields at 2, 6 and 10 with selection 6 give TNOP 2.
                    case 8: 					// Indicar Campo ya                        
                        for (ApCsX = 0; ApCsX <= ApCsS; ApCsX++) {
                            if (Area.Campo[ApCsX].Tipo == 4) {
                                TNOP++;
                            }
                        }
                        break;
                }
            }
            if (IndTFT != 0 || TNOP != 0)
                break;
        }
	if (ApCsI != ApCsS)                           // hubo algun cambio
            PintarArea();

	if (IndTFT != 0 || TNOP != 0) {	                // termina por TFT u Op
            // The end-of-field code leaves IndTFT at -1, which maps to 21, keeping it apart from
            // F1..F8 (1 to 8).
            if (IndTFT < 0) 
                IndTFT = 20 - IndTFT;                 // codigos TFT negativos
            HayLec=false;
            VSact = null;                            // deja de mandar mensajes del sistema a esta VS
	    Tiempo=-1;
            // The final selection is kept in ApCsE for PasaLectura. ApCsS is set to -1 so the
            // repaint clears the highlight, and VSact is released.
            ApCsE = ApCsS;
            ApCsI=-1;
            ApCsS=-1;			        // para no pintar seleccion
            setCursor(Pantalla.TipoCursor[0]);
            PintarArea();                         // Borra seleccion
            for (i = 0; i < Area.Campo.length; i++) {	
                if (Area.Campo[i].Tipo == 6 && Area.Campo[i].ima != null) {	
                    Area.Campo[i].ima.FinLecSel();          // Deshabilita ultima Posicion
                }
            }
	} 
    }

    /**
     * Builds the 7-byte reply: 0, 7, the function-key code, then TNOP and ApCsE+1, each split into
     * two base-100 bytes. For example, TNOP 123 gives 1,23 and ApCsE 104 gives 1,5, the same
     * encoding Lectura decodes.
     */
    public int PasaLectura(byte[] Buf) {
        Buf[0] = 0;
        Buf[1] = 7;		//REM Lectura Selec	
        Buf[2] = (byte) IndTFT;
        Buf[3] = (byte) (TNOP / 100);
        Buf[4] = (byte) (TNOP % 100);
        Buf[5] = (byte) ((ApCsE+1) / 100);
        Buf[6] = (byte) ((ApCsE+1) % 100);
        return 7;
    }

    /**
     * Op 1 is a mouse move, Op 2 leaving the component and Op 3 a left click. Only moves and
     * clicks during an active read act, and they affect the selection only by queuing codes
     * through PonerInf.
     */
    public void VSMopMouse(int Op,int x,int y) {
        int i;
        Rectangle r;
        
        int X=x;
        int Y=y;
        if (Op == 1) { 
            if (!HayLec)
                return;
            for (i = ApCsP; i <= ApCsU; i++) {      // buscar campo seleccion
                if (Area.Campo[i].Tipo == 4 && Area.Campo[i].Seleccionable) {
                    // ApCsM is updated for every scanned option, so after a hit it names the
                    // option under the mouse.
                    ApCsM=i;
                    // An option's hit area is the run of Tipo 5 and Tipo 6 fields right after it;
                    // the scan stops at the first field of another type.
                    for (int j = i + 1; j < Area.Campo.length; j++) {
                        if (Area.Campo[j].Tipo == 5 || Area.Campo[j].Tipo == 6) {
                            X=x;
                            Y=y;
                            r = RecCam(j,0);
                            X -=MuX(Area.Campo[j].C);
                            Y -=MuY(Area.Campo[j].R);
                            // The point is tested relative to the field's top-left, against the
                            // box width and height from RecCam.
                            if (X >= 0 && Y >= 0 && X <= r.width && Y <= r.height) {
                                setCursor(Pantalla.TipoCursor[2]);
                                // Code 16 makes ProcesarLectura select ApCsM; the hand cursor
                                // marks the option as clickable.
                                PonerInf(16);
                                return;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            setCursor(Pantalla.TipoCursor[0]);
            return;
        }
        if (Op == 2) { 
            setCursor(Pantalla.TipoCursor[0]);
            return;
        }
        if (Op == 3) { 
            if (!HayLec)
                return;
            // A click counts only on the fields that follow the current selection, and it queues
            // code 10, which chooses that option. Hovering has already made the option under the
            // mouse the current one.
            for (int j = ApCsS + 1; j < Area.Campo.length; j++) {
                if (Area.Campo[j].Tipo == 5 || Area.Campo[j].Tipo == 6) {
                    X=x;
                    Y=y;
                    r = RecCam(j,0);
                    X -=MuX(Area.Campo[j].C);
                    Y -=MuY(Area.Campo[j].R);
                    if (X >= 0 && Y >= 0 && X <= r.width && Y <= r.height) {
                        setCursor(Pantalla.TipoCursor[0]);
                        PonerInf(10);
                        return;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Forwards every mouse move to VSMopMouse as Op 1.
     */
    class MopMouseEvM extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            int x=e.getX();
            int y=e.getY();
            VSMopMouse(1,x,y);
        }
    }
    
    class MopMouseEv extends MouseAdapter {
	public void mouseExited(MouseEvent e){
            VSMopMouse(2,0,0);        
	}

	/**
	 * Only the left button acts; focus is taken first so later key codes reach this area.
	 */
	public void mouseClicked(MouseEvent e){
            if (e.getButton() != MouseEvent.BUTTON1)
		return;
            requestFocus();
            int x=e.getX();
            int y=e.getY();
            VSMopMouse(3,x,y);
	}
    }
}
