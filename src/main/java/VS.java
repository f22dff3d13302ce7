/*
 * Draws one screen area, described by an AS built from a byte array, at a position and size given
 * in character cells and scaled by Pantalla's advance values, and turns keyboard and mouse input
 * into small integer codes. Every code goes through PonerInf into the static buffer InfLec, and
 * PonerInf then hands it to whichever VS instances are registered in VSact, VSPag and VSCon.
 * ProcConfirmar and ProcPagina both advance the shared read index ApInfS, so a code one of them
 * consumes is gone for the other. Confirmar runs a confirm mode that ends on Enter, a close button
 * or a permitted function key. PaginaInicio and PaginaLeer run a paging mode that caches each
 * page's field contents and draws a scroll column, whose pixel geometry MedidasCSC computes for
 * PintaF and the mouse handlers. Subclasses supply the abstract methods these paths call, such as
 * ProcesarLectura, Flecha and PintarArea.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Abstract component for one area; the component is its own key listener, and all geometry is in
 * pixels derived from the area's cell columns and rows.
 */
abstract class VS extends JComponent implements KeyListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Mouse listener registered in the constructor; its press and release handlers share the Boton
	 * flags, so an action fires on release only after a matching press.
	 */
	public MouseEv mev;

	/**
	 * Area description built from the constructor bytes; it supplies position, size, fields, lines
	 * and colors for all painting and hit-testing.
	 */
	public AS Area;

	public boolean Escribir;
	public boolean Todo;

	/**
	 * Integer copies of Pantalla.AvanceX and AvanceY taken in MedidaVS; MedidasCSC and PintaI work
	 * from these truncated values rather than from the float advances.
	 */
	public int SAvanceX;
	public int SAvanceY;

	public int Nivel;

	/**
	 * Scroll-column geometry in pixels, filled by MedidasCSC: CSxf is the right edge, Cy the
	 * close-button top, Ssy and Siy the up and down button tops, Sty the track top, Sby the thumb
	 * top, Tr the button size, Tr1 the repaint width, Tt the track length and Tb the thumb length.
	 */
	private int CSxf;
	private int Cy;
	private int Ssy;
	private int Siy;
	private int Sty;
	private int Sby;
	private int Tr;
	private int Tr1;
	private int Tt;
	private int Tb;

	/**
	 * Timeout in seconds; when above zero, every consumed code resets the static Tiempo to it.
	 */
	private int SegEsp;

	/**
	 * Current page, page count and drag target page; pages are numbered from 1, and MedidasCSC
	 * divides by TotPag, so TotPag must stay at least 1.
	 */
	private int NumPag;
	private int TotPag;
	private int ProxPag;

	public int nsel;

	/**
	 * Left edge of the scroll column in pixels, set by MedidasCSC.
	 */
	public int CSxi;

	/**
	 * Lets the mouse confirm at most once per Confirmar or PaginaInicio call; both mouse paths
	 * clear it after queuing code 10.
	 */
	private boolean AceptarX;
	/**
	 * Pressed states of the close, up, down and thumb buttons; PintaR draws a pressed button with
	 * an inverted bevel and a shifted icon.
	 */
	private boolean BotonC;
	private boolean BotonSs;
	private boolean BotonSi;
	private boolean BotonSb;
	/**
	 * Set when the user moves to a page that is already cached; ProcPagina uses it to raise the
	 * final IndTS.
	 */
	private boolean SePaso;

	/**
	 * Pressed on the track above or below the thumb; on release each becomes a one-page step.
	 */
	private boolean BotonSss;
	private boolean BotonSis;

	/**
	 * Per-page flag, indexed 1..TotPag with slot 0 unused, telling whether that page's fields are
	 * cached in the Salvar arrays.
	 */
	private boolean Recibido[];

	/**
	 * Per-page copies of each field's InfA, CXT and Ind, indexed [page][field]; PaginaInicio
	 * allocates them and a full paging exit drops them.
	 */
	private String SalvarInf[][];
	private byte SalvarCXT[][];
	private int SalvarNS[][];

	/**
	 * Mode flags: HayCon is set by both confirm and paging mode, HayPag only by paging, and
	 * ProcConfirmar and ProcPagina do nothing on a PonerInf call unless their flag is on.
	 */
	public boolean HayLec;
	public boolean HayCon;
	public boolean HayPag;

	/**
	 * Chooses the gradient direction in PintaInicio and PintaI; true puts the base color at the
	 * top.
	 */
	public boolean PintarMayMen;

	/**
	 * Static selection shared by all areas: field ApCME of AMarcar, the inclusive character range
	 * PosMEI..PosMEF, and RCMarcar to repaint it.
	 */
	public static boolean HayMarcarEsc;

	/**
	 * While HayPosEsc is set, caret-move codes in ProcConfirmar act on field ApCPE of APos and
	 * repaint through RCPos.
	 */
	public static boolean HayPosEsc;
	public static boolean TermOPpos = true;
	public static boolean TermOPmar = true;

	public static AS AMarcar;
	public static AS APos;

	public static int ApCME = -1;
	public static int ApCPE = -1;

	public static int PosMEI;
	public static int PosMEF;

	public static int PosPEX;

	public static VSRC RCMarcar;
	public static VSRC RCPos;

	/**
	 * Static input queue: codes are written at ApInfE and read at ApInfS, both starting at 0;
	 * PonerInf rewinds both to 0 once the reader has caught up, and drops codes once ApInfE
	 * reaches MaxInf (80).
	 */
	public static int ApInfE = 0;
	public static int ApInfS = 0;
	public static char InfLec[] = new char[80];
	private static final int MaxInf = InfLec.length;

	/**
	 * Receivers notified by PonerInf after each queued code; Confirmar and PaginaInicio set VSCon
	 * and VSPag, and those are cleared when their mode ends.
	 */
	public static VS VSact;
	public static VS VSCon;
	public static VS VSPag;

	/**
	 * Arms a single F9 (code 29); PonerInf drops code 29 while this is false and clears it after
	 * accepting one.
	 */
	public static boolean AceptarF9;
	public static boolean IndSH = false;
	public static boolean IndCO = false;

	/**
	 * Timeout in seconds shared by all areas, -1 when no timer runs; confirm and paging reset it
	 * on each code and set it to -1 when they end.
	 */
	public static int Tiempo = -1;
	/**
	 * Result of the last confirm or paging mode: IndTFT holds the function key (1..9, with F9
	 * stored as 0 in confirm mode and code 15 giving 21), and IndTS holds the paging outcome 1..4.
	 */
	public static int IndTFT;
	public static int IndTS;
	/**
	 * Page last moved to in ProcPagina; code 11 ends paging only while that page is still
	 * uncached.
	 */
	public static int PagLeida;

	/**
	 * Set by ProcPagina on a page change: -1 for a cached page, 1 after a page crossing from
	 * ControlFlecha, 6 otherwise, and 4 for Tipo 11 areas.
	 */
	public static int TEnvio = -1;

//----------------------------------------------------------

	public int ci;
	/**
	 * For Tipo 4 areas, ci is the current item among the Tipo 4 fields and ct is their count, as
	 * counted in Revisar.
	 */
	public int ct;

	/**
	 * Set when ControlFlecha crosses to another page, so the next uncached page change reports
	 * TEnvio 1 instead of 6.
	 */
	public boolean CancelaT;

	/**
	 * Border insets in pixels, computed from BitsL and PLinR in MedidasCSC.
	 */
	public int CorX = 0;
	public int CorY = 0;

	/**
	 * True until Efecto builds the background; CambioMedidaVS sets it again after a size change.
	 */
	public boolean creafondo;

	/**
	 * Background texture bf, or gradient end color cle; when both are null PintaInicio does a
	 * plain fill.
	 */
	public BufferedImage bf;
	public Color cle;

//-----------------------------------------------------------

	public VS(byte[] Inf) {
		this(Inf, false, 100);
	}

//----------------------------------------------------------

	public VS(byte[] Inf, boolean cx) {
		this(Inf, cx, 100);
	}

//-----------------------------------------------------------

	public VS(byte[] Inf, boolean cx, int Op25ta) {

		// Positioning is absolute; MedidaVS sets the bounds directly from cell coordinates.
		setLayout(null);
		setDoubleBuffered(false);
		setOpaque(true);

		Area = new AS(Inf, cx, Op25ta);

		setBackground(Pantalla.TColorDesI[Area.Color[0]]);
		// Without this, Swing's focus manager would consume Tab, and keyPressed could never queue
		// code 18.
		setFocusTraversalKeysEnabled(false);

		Escribir = false;
		Todo = true;
		// Must follow building Area, since the bounds come from its columns and rows.
		MedidaVS();

		BotonSis = false;
		BotonSss = false;
		SePaso = false;
		BotonSb = false;
		BotonSi = false;
		BotonSs = false;
		BotonC = false;
		AceptarX = false;
		SegEsp = 0;

		Tb = 0;
		Tt = 0;
		Tr = 0;
		Sby = 0;
		Sty = 0;
		Siy = 0;
		Ssy = 0;
		Cy = 0;
		CSxf = 0;
		CSxi = 0;
		ProxPag = 1;
		TotPag = 1;
		NumPag = 1;
		HayPag = false;
		HayCon = false;
		HayLec = false;

		PintarMayMen = true;

		mev = new MouseEv();

//------------------------------------------------------------

		CancelaT = false;

		ci = 0;

//------------------------------------------------------------

		addKeyListener(this);
		addMouseListener(mev);

		addMouseMotionListener(new MouseEvM());

//------------------------------------------------------------

		creafondo = true;

//-------------------------------------------------------------

	}

//-------------------------------------------------------------------------------------------

	public Color SacCol(int lfi, AS ac, CS ca, Color co) {
		// Picks a color from the area's C1C2C3 table using the cell's CXT code, or else its CXA
		// code, when either is 1..3. lfi 1 takes entry 2n-1 and lfi 2 takes entry 2n-2 from
		// TColorDes, and lfi 3 takes entry 2n-2 from TColorDesI; for example, CXT 2 with lfi 1
		// reads C1C2C3[3]. Without cx, with no code in range, or with any other lfi, co is
		// returned unchanged.
		if (!ac.cx)
			return co;

		if (ca.CXT != 127 && ca.CXT >= 1 && ca.CXT <= 3) {
			switch (lfi) {
			case 1:
				return Pantalla.TColorDes[ac.C1C2C3[2 * ca.CXT - 1]];
			case 2:
				return Pantalla.TColorDes[ac.C1C2C3[2 * ca.CXT - 2]];
			case 3:
				return Pantalla.TColorDesI[ac.C1C2C3[2 * ca.CXT - 2]];
			}
		}
		if (ca.CXA != 127 && ca.CXA >= 1 && ca.CXA <= 3) {
			switch (lfi) {
			case 1:
				return Pantalla.TColorDes[ac.C1C2C3[2 * ca.CXA - 1]];
			case 2:
				return Pantalla.TColorDes[ac.C1C2C3[2 * ca.CXA - 2]];
			case 3:
				return Pantalla.TColorDesI[ac.C1C2C3[2 * ca.CXA - 2]];
			}
		}

		return co;
	}

//--------------------------------------------------------------------------------------------

	public boolean HayCol(AS ac, CS ca) {
		// True exactly when SacCol would take a table color for lfi 1 to 3, using the same cx, CXT
		// and CXA tests.
		if (!ac.cx)
			return false;

		if (ca.CXT != 127 && ca.CXT >= 1 && ca.CXT <= 3)
			return true;
		if (ca.CXA != 127 && ca.CXA >= 1 && ca.CXA <= 3)
			return true;

		return false;

	}

//--------------------------------------------------------------------------------------------

	public Color ColorS(int r, int g, int v) {
		// Clamps each channel into 0..255, because the Color constructor throws
		// IllegalArgumentException outside that range; for example, (270, -5, 100) becomes (255,
		// 0, 100).
		if (r < 0)
			r = 0;
		if (g < 0)
			g = 0;
		if (v < 0)
			v = 0;

		if (r > 255)
			r = 255;
		if (g > 255)
			g = 255;
		if (v > 255)
			v = 255;

		return new Color(r, g, v);
	}

//--------------------------------------------------------------------------------

	public boolean Revisar() {
		// Returns false until every line and field slot is filled; the first complete check marks
		// Area.Revisada, so the setup below runs only once.
		if (Area.Revisada)
			return true;

		for (int i = 0; i < Area.Linea.length; i++)
			if (Area.Linea[i] == null)
				return false;
		for (int i = 0; i < Area.Campo.length; i++)
			if (Area.Campo[i] == null)
				return false;

		Area.Revisada = true;

//-----------------------------------------------------------------------------------

		if (Area.Tipo == 4) {
			ci = 0;
			ct = 0;
			for (int i = 0; i < Area.Campo.length; i++)
				if (Area.Campo[i].Tipo == 4)
					ct++;
			ControlFlecha(2);
			ControlFlecha(1);
		}

//-----------------------------------------------------------------------------------

		if (Area.Tipo == 1) {
			// Links each flagged (bit 0x20) Tipo 2 field to the nearest earlier flagged Tipo 1
			// field. Because scsl is cleared after each link, one Tipo 1 field serves at most one
			// Tipo 2 field, and an unmatched Tipo 2 field gets null.
			CS scsl = null;

			for (int i = 0; i < Area.Campo.length; i++) {
				if (Area.Campo[i].Tipo == 1 && (Area.Campo[i].Ind & 0x20) != 0)
					scsl = Area.Campo[i];
				if (Area.Campo[i].Tipo == 2 && (Area.Campo[i].Ind & 0x20) != 0) {
					Area.Campo[i].csl = scsl;
					scsl = null;
				}
			}
			return true;
		}
//-----------------------------------------------------------------------------------

		return true;
	}

//------------------------------------------------------------------------------
//	Los metodos abstractos

	public abstract void BorrarCampos();

	public abstract void InicioLectura();

	public abstract boolean Lectura(int ComTip, int ComNum, byte[] Inf);

	public abstract int PasaLectura(byte[] Inf);

	public abstract void ProcesarLectura(boolean IndOp);

	public abstract void ManejoCaret(int Op);

	public abstract void PintarArea();

	public abstract void Flecha(int op);

	public abstract void CambioTA();

//--------------------------------------------------------------------------------

	public int MuX(int val) {
		// Converts columns to pixels and truncates; with AvanceX 7.5, 10 columns give 75.
		return (int) (val * Pantalla.AvanceX);
	}

//--------------------------------------------------------------------------------

	public int MuX(int val, float tax) {
		// Same conversion, with the extra scale factor applied before truncation.
		return (int) (val * Pantalla.AvanceX * tax);
	}

//--------------------------------------------------------------------------------

	public int MuY(int val) {
		return (int) (val * Pantalla.AvanceY);

	}

//--------------------------------------------------------------------------------

	public int MuY(int val, float ta) {
		return (int) (val * Pantalla.AvanceY * ta);
	}

//--------------------------------------------------------------------------------------------------

	public void MedidaVS() {
		// Caches the cell size, then places the component: x comes from the column, y from the row
		// plus Pantalla.AvanceME except in Tipo 5 areas, and the height is scaled by Area.ta.
		SAvanceX = (int) Pantalla.AvanceX;
		SAvanceY = (int) Pantalla.AvanceY;
		setBounds(MuX(Area.C), MuY(Area.R) + (Area.Tipo == 5 ? 0 : Pantalla.AvanceME), MuX(Area.TC),
				MuY(Area.TR, Area.ta));

		if (Area.Revisada)
			if (Area.Tipo == 9 || Area.Tipo == 11 || Area.Tipo == 12) {
				for (int i = 0; i < Area.Campo.length; i++)
					if (Area.Campo[i].ima == null) {

					}
				return;
			}

	}

//--------------------------------------------------------------------------------------------------

	private void MedidasCSC() {

		// lt, teo and mc record, for Tipo 4 areas only, whether any Tipo 1 field, any Tipo 8 field
		// and any line exist; below, they move the column down and left.
		boolean lt = false;
		boolean mc = false;
		boolean teo = false;

		if (Area.Tipo == 4) {
			for (int i = 0; i < Area.Campo.length; i++)
				if (Area.Campo[i].Tipo == 1) {
					lt = true;
					break;
				}
			for (int i = 0; i < Area.Campo.length; i++)
				if (Area.Campo[i].Tipo == 8) {
					teo = true;
					break;
				}
			mc = Area.Linea.length > 0;
		}

		// BitsL bit 0x02 sets the horizontal inset and bit 0x01 the vertical one, each larger when
		// PLinR is set. With a bit clear, PLinR alone gives 2; otherwise the previous value is
		// kept.
		if ((Area.BitsL & 0x02) != 0) {
			if (Area.PLinR)
				CorX = 6;
			else
				CorX = 4;
		}

		if ((Area.BitsL & 0x01) != 0) {
			if (Area.PLinR)
				CorY = 5;
			else
				CorY = 4;
		}

		if ((Area.BitsL & 0x02) == 0) {
			if (Area.PLinR)
				CorX = 2;

		}

		if ((Area.BitsL & 0x01) == 0) {
			if (Area.PLinR)
				CorY = 2;
		}

//-------------------------------------------------------------------

		Tr = SAvanceX + SAvanceX;
		if (Tr < 8)
			Tr = 8;

		if (Tr > 16)
			Tr = 16;

		Tr1 = Tr + 1;

		// The column sits at the right edge, inset by CorX; Tipo 4 areas with lines move it a
		// further cell plus 2 pixels to the left.
		CSxi = MuX(Area.TC) - CorX - Tr;

		if (Area.Tipo == 4)
			if (mc)
				CSxi -= SAvanceX + 2;
			else
				CSxi--;

		// CSxf minus CSxi equals Tr, which PintaR relies on for its nested rectangles.
		CSxf = CSxi + Tr;

		Cy = CorY;

		// Tipo 4 areas move the first button down. Without lines they move a full cell when a Tipo
		// 1 field exists. With lines they move half a cell plus 1, or one and a half cells minus 2
		// when a Tipo 1 field exists. A Tipo 8 field adds 1.3 more cells with lines, or 1 without.
		if (Area.Tipo == 4) {
			if (!mc) {
				if (lt)
					Cy += SAvanceY;
			} else {
				if (!lt)
					Cy += SAvanceY / 2 + 1;
				else
					Cy += SAvanceY + SAvanceY / 2 - 2;
			}

			if (teo)
				Cy = (int) (Cy + (mc ? 1.3 : 1) * SAvanceY);
		}

		// The up button sits below the close button, except in Tipo 4 areas, where it takes the
		// close button's slot; the track starts right below the up button.
		Ssy = Cy + Tr;
		if (Area.Tipo == 4)
			Ssy -= Tr;

		Sty = Ssy + Tr;

		// The down button sits at the bottom; it is raised 4 pixels with BitsL bit 0x04 and half a
		// cell plus 1 more in Tipo 4 areas with lines.
		Siy = MuY(Area.TR) - Tr;

		if ((Area.BitsL & 0x04) != 0)
			Siy -= 4;

		if (Area.Tipo == 4 && mc)
			Siy -= SAvanceY / 2 + 1;

		// Tt is the track between the buttons; the thumb is Tt/TotPag long but at least 6, and its
		// top moves in proportion to the page. With Tt 100, TotPag 4 and NumPag 3, Tb is 25 and
		// Sby is Sty+50. With TotPag 40 and NumPag 40, Tb is 6 and Sby is Sty+97, which the clamp
		// below pulls back to Sty+94 so the thumb ends at Siy.
		Tt = Siy - Ssy - Tr;

		Tb = Tt / TotPag;
		if (Tb < 6)
			Tb = 6;

		Sby = Sty + Tt * (NumPag - 1) / TotPag;

		if (Sby + Tb > Siy)
			Sby = Siy - Tb;

	}

//--------------------------------------------------------------------------------------------

	public void CambioMedidaVS() {

		// Forces Efecto to rebuild the background for the new size.
		creafondo = true;

		// Scaled-text areas refresh their font and metrics and let the subclass react through
		// CambioTA, before the bounds and caret are updated.
		if (Area.HayTa) {

			Area.tax = Sisinf.PAN.DefinirMedidasTA(Area.ta);

			Area.FontTa = Pantalla.FontTA;
			Area.DesfBTa = Pantalla.DesfBTA;
			Area.FMTa = Pantalla.FMTA;

			CambioTA();

		}

		MedidaVS();

		ManejoCaret(6);

		// The scroll column exists only while confirm or paging mode is active.
		if (HayCon || HayPag) {
			MedidasCSC();
		}
	}

//----------------------------------------------------------------------------------------------------

	public void Efecto(boolean tm) {

		// Uses a texture only when tm is set and ParmSis supplies one for this color and effect
		// type.
		if (tm)
			bf = ParmSis.SacarEfecto(Area.Color[0], ParmSis.SacarTipoEfe(false) - 1);
		else
			bf = null;

		// A gradient end color is derived when there is no texture and the effect type is 1, or
		// when another type has a non-zero value; otherwise cle is null and painting falls back to
		// a plain or textured fill.
		if ((bf == null && ParmSis.SacarTipoEfe(false) == 1)
				|| (ParmSis.SacarTipoEfe(false) != 1 && ParmSis.SacarValEfe(false) != 0)) {

			int vefe = ParmSis.SacarValEfe(false);
			int cl = Area.Color[0];

			// For colors below 20, each channel is shifted by the effect value. Color 2 shifts all
			// three channels; colors above 10 lower only saturated (255) channels; other colors
			// raise only non-zero channels. ColorS clamps the result, so 230 plus 40 becomes 255.
			// Colors from 20 up use their TColorDesI entry instead.
			if (cl < 20) {
				int r = Pantalla.TColorDes[cl].getRed();
				int g = Pantalla.TColorDes[cl].getGreen();
				int b = Pantalla.TColorDes[cl].getBlue();

				if (cl == 2) {
					r = r + vefe;
					g = g + vefe;
					b = b + vefe;
				} else if (cl > 10) {
					if (r == 255)
						r = r - vefe;
					if (g == 255)
						g = g - vefe;
					if (b == 255)
						b = b - vefe;
				} else {
					if (r != 0)
						r = r + vefe;
					if (g != 0)
						g = g + vefe;
					if (b != 0)
						b = b + vefe;
				}

				cle = ColorS(r, g, b);
			} else
				cle = Pantalla.TColorDesI[cl];
		} else
			cle = null;

		creafondo = false;
	}

//-------------------------------------------------------------------------------------------------------

	public void PintaInicio(Graphics g) {
		// RR covers the whole area, including the Area.ta scale.
		Rectangle RR = new Rectangle(0, 0, MuX(Area.TC), MuY(Area.TR, Area.ta));

		// With no texture and no gradient this is a plain fill; since x and y are 0, x+width and
		// y+height equal the size.
		if (bf == null && cle == null) {
			g.setColor(Pantalla.TColorDes[Area.Color[0]]);
			g.fillRect(RR.x, RR.y, RR.x + RR.width, RR.y + RR.height);
		} else if (bf != null) {
			Graphics2D g2 = (Graphics2D) g;

			// TexturePaint tiles bf, scaled into 8x8 pixel cells anchored at the origin.
			Rectangle r = new Rectangle(0, 0, 8, 8);
			g2.setPaint(new TexturePaint(bf, r));
			g2.fill(RR);

		} else {
			// Vertical gradient from top to bottom at mid-width; PintarMayMen chooses whether the
			// base color or cle is on top.
			GradientPaint GP;
			if (PintarMayMen)
				GP = new GradientPaint(Area.TC * Pantalla.AvanceX / 2, 0,
						Pantalla.TColorDes[Area.Color[0]], Area.TC * Pantalla.AvanceX / 2,
						Area.TR * Pantalla.AvanceY * Area.ta - 1, cle);
			else
				GP = new GradientPaint(Area.TC * Pantalla.AvanceX / 2, 0, cle,
						Area.TC * Pantalla.AvanceX / 2, Area.TR * Pantalla.AvanceY * Area.ta - 1,
						Pantalla.TColorDes[Area.Color[0]]);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(GP);
			g2d.fill(RR);

		}

		// Area lines are drawn over the background, followed by the first TLR LineaR entries when
		// PLinR is set.
		for (int i = 0; i < Area.Linea.length; i++) {
			g.setColor(Pantalla.TColorDes[Area.Linea[i].Co]);
			g.drawLine(Area.Linea[i].getXi(), Area.Linea[i].getYi(), Area.Linea[i].getXf(), Area.Linea[i].getYf());
		}

		if (Area.PLinR)
			for (int i = 0; i < Area.TLR; i++) {
				g.setColor(Pantalla.TColorDes[Area.LineaR[i].Co]);
				g.drawLine(Area.LineaR[i].getXi(), Area.LineaR[i].getYi(), Area.LineaR[i].getXf(),
						Area.LineaR[i].getYf());
			}

	} // PintaInicio

//-------------------------------------------------------------------------------------------------------

	public void PintaI(Graphics g) {

		// Alternative full repaint. It uses a gradient between the base color's TColorDes and
		// TColorDesI entries when the effect value is non-zero and the area is not Tipo 9, 11 or
		// 12; otherwise it does a plain fill.
		if (ParmSis.SacarValEfe(false) != 0 && !(Area.Tipo == 9 || Area.Tipo == 11 || Area.Tipo == 12)) {
			GradientPaint GP;
			if (PintarMayMen)
				GP = new GradientPaint(Area.TC * SAvanceX / 2, 0, Pantalla.TColorDes[Area.Color[0]],
						Area.TC * SAvanceX / 2, Area.TR * SAvanceY * Area.ta - 1, Pantalla.TColorDesI[Area.Color[0]]);
			else
				GP = new GradientPaint(Area.TC * SAvanceX / 2, 0, Pantalla.TColorDesI[Area.Color[0]],
						Area.TC * SAvanceX / 2, Area.TR * SAvanceY * Area.ta - 1, Pantalla.TColorDes[Area.Color[0]]);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(GP);
			Rectangle RR = new Rectangle(0, 0, MuX(Area.TC), MuY(Area.TR, Area.ta));
			g2d.fill(RR);
		} else {
			g.setColor(Pantalla.TColorDes[Area.Color[0]]);
			g.fillRect(0, 0, MuX(Area.TC), MuY(Area.TR));
		}

		for (int i = 0; i < Area.Linea.length; i++) {
			g.setColor(Pantalla.TColorDes[Area.Linea[i].Co]);
			g.drawLine(Area.Linea[i].getXi(), Area.Linea[i].getYi(), Area.Linea[i].getXf(), Area.Linea[i].getYf());
		}

		if (Area.PLinR)
			for (int i = 0; i < Area.TLR; i++) {
				g.setColor(Pantalla.TColorDes[Area.LineaR[i].Co]);
				g.drawLine(Area.LineaR[i].getXi(), Area.LineaR[i].getYi(), Area.LineaR[i].getXf(),
						Area.LineaR[i].getYf());
			}

		// Tipo 1 fields are drawn as text, on their own Color[1] box only when that differs from
		// the area background; the y offset moves from the cell top to the baseline that
		// drawString expects.
		for (int i = 0; i < Area.Campo.length; i++)
			if (Area.Campo[i].Tipo == 1) {
				int x = MuX(Area.Campo[i].C);
				int y = MuY(Area.Campo[i].R, Area.ta);

				if (Area.Color[0] != Area.Color[1]) {
					g.setColor(Pantalla.TColorDes[Area.Color[1]]);
					g.fillRect(x, y, MuX(Area.Campo[i].TC), MuY(Area.Campo[i].TR, Area.ta));
				}

				g.setColor(Pantalla.TColorDes[Area.Color[2]]);
				g.drawString(Area.Campo[i].InfA, x, y + (Area.HayTa ? Area.DesfBTa : Pantalla.DesfB));
			}

	} // PintaI

//------------------------------------------------------------------------------------------------------------

	public void PintaF(Graphics g) {

		// The close button at Cy is drawn in both modes; the track and its three buttons are drawn
		// only while paging.
		if (HayCon || HayPag)
			PintaR(g, 1, Cy, Tr, BotonC);

		// The track face uses the TColorTI to TColorTF gradient when the effect value is 1, and
		// gets gray edges on both sides.
		if (HayPag) {
			if (ParmSis.SacarValEfe(false) == 1) {
				GradientPaint GP;
				GP = new GradientPaint(Tr / 2, 0, Pantalla.TColorTI, Tr / 2, Tt - 1, Pantalla.TColorTF);

				Graphics2D g2d = (Graphics2D) g;
				g2d.setPaint(GP);

				Rectangle RR = new Rectangle(CSxi, Sty, Tr, Tt);
				g2d.fill(RR);
			} else {
				g.setColor(Pantalla.TColor[15]);
				g.fillRect(CSxi, Sty, Tr, Tt);
			}

			g.setColor(Color.gray);

			g.drawLine(CSxi, Sty, CSxi, Sty + Tt - 1);
			g.drawLine(CSxf, Sty, CSxf, Sty + Tt - 1);

			PintaR(g, 2, Ssy, Tr, BotonSs);
			PintaR(g, 3, Siy, Tr, BotonSi);
			PintaR(g, 4, Sby, Tb, BotonSb);
		}

	} // PintaF

//--------------------------------------------------------------------------------------------------------------

	private void PintaR(Graphics g, int Op, int Y, int H, boolean Boton) {

		// Draws a button as nested rectangles: R0 is the outer border, R1 is inset by 1, R2 is the
		// face inset by 2, and R3 is the icon box inset by 4.
		int csxi = CSxi;
		int R0xi = csxi, R1xi = csxi, R2xi = csxi, R3xi = csxi;
		int R0yi = Y, R1yi = Y, R2yi = Y, R3yi = Y;

		int csxf = CSxf;
		int R0xf = csxf, R1xf = csxf, R2xf = csxf, R3xf = csxf;
		int R0yf = Y + H - 1, R1yf = Y + H - 1, R2yf = Y + H - 1, R3yf = Y + H - 1;

		R1xi++;
		R1yi++;
		R1xf--;
		R1yf--;

		R2xi += 2;
		R2yi += 2;
		R2xf -= 2;
		R2yf -= 2;

		R3xi += 4;
		R3yi += 4;
		R3xf -= 4;
		R3yf -= 4;

		// For arrow and thumb buttons, the icon box is trimmed vertically to about half its width
		// plus one. For example, Tr 14 gives an icon box 7 wide and 6 tall; b is 4 and f is 1,
		// which leaves rows Y+5..Y+8.
		if (Op != 1) {
			int b, a, f;
			b = (R3xf - R3xi + 1) / 2 + 1;
			a = R3yf - R3yi + 1;
			f = (a - b) / 2;
			R3yi += f;
			R3yf -= f;
		}

		// Bevel colors: an unpressed button uses TColor 7 and 15 on the top-left edges and 0 and 8
		// on the bottom-right; a pressed one uses 0 on top-left and 15 on bottom-right for both
		// rings.
		int L0s, L0i;
		L0s = 7;
		L0i = 0;
		int L1s, L1i;
		L1s = 15;
		L1i = 8;

		if (Boton) {
			L0s = 0;
			L0i = 15;
			L1s = 0;
			L1i = 15;
		}

		g.setColor(Pantalla.TColor[L0s]);
		g.drawLine(R0xi, R0yi, R0xf, R0yi);
		g.drawLine(R0xi, R0yi, R0xi, R0yf);

		g.setColor(Pantalla.TColor[L0i]);
		g.drawLine(R0xi, R0yf, R0xf, R0yf);
		g.drawLine(R0xf, R0yi, R0xf, R0yf);

		g.setColor(Pantalla.TColor[L1s]);
		g.drawLine(R1xi, R1yi, R1xf, R1yi);
		g.drawLine(R1xi, R1yi, R1xi, R1yf);

		g.setColor(Pantalla.TColor[L1i]);
		g.drawLine(R1xi, R1yf, R1xf, R1yf);
		g.drawLine(R1xf, R1yi, R1xf, R1yf);

//------------------------------------------------------------------------------------

		if (Op == 4 && ParmSis.SacarValEfe(false) == 1) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(Pantalla.TPsb);
			Rectangle RR = new Rectangle(R2xi, R2yi, R2xf - R2xi + 1, R2yf - R2yi + 1);
			g2d.fill(RR);
		} else {
			g.setColor(Pantalla.TColor[7]);
			g.fillRect(R2xi, R2yi, R2xf - R2xi + 1, R2yf - R2yi + 1);
		}

//-------------------------------------------------------------------------------------

		if (Boton) {
			R3xi++;
			R3yi++;
			R3xf++;
			R3yf++;
		}

		g.setColor(Pantalla.TColor[0]);

		// Op 1 is the close button: an X drawn as two diagonals, each 2 pixels wide.
		if (Op == 1) {
			g.drawLine(R3xi, R3yi, R3xf - 1, R3yf);
			g.drawLine(R3xi + 1, R3yi, R3xf, R3yf);
			g.drawLine(R3xi, R3yf, R3xf - 1, R3yi);
			g.drawLine(R3xi + 1, R3yf, R3xf, R3yi);
		}

		// Op 2 draws an up triangle from the center of the top row, widening by one pixel on each
		// side per row and stopping before R3yf; with the example box the rows are 1, 3 and 5
		// pixels wide. Op 3 mirrors it from the bottom.
		if (Op == 2) {
			int xi, xf, y;
			xi = R3xi + (R3xf - R3xi) / 2;
			xf = xi;
			y = R3yi;
			while (y < R3yf) {
				g.drawLine(xi, y, xf, y);
				y++;
				xi--;
				xf++;
			}
		}

		if (Op == 3) {
			int xi, xf, y;
			xi = R3xi + (R3xf - R3xi) / 2;
			xf = xi;
			y = R3yf;
			while (y > R3yi) {
				g.drawLine(xi, y, xf, y);
				y--;
				xi--;
				xf++;
			}
		}

	} // PintaR

//-----------------------------------------------------------------------------------------

	private boolean HayAba() {
		// Finds the Tipo 4 field that follows item ci (counting Tipo 4 fields from 0) and returns
		// true if any Tipo 5 field directly after it has text. It returns false when there is no
		// next item or none of those fields has text.
		int n = 0;

		for (int i = 0; i < Area.Campo.length; i++)
			if (Area.Campo[i].Tipo == 4) {
				if (n == ci + 1) {

					for (i++; i < Area.Campo.length && Area.Campo[i].Tipo == 5; i++)
						if (Area.Campo[i].InfA.length() > 0)
							return true;
					return false;
				}
				n++;
			}
		return false;
	}

//-----------------------------------------------------------------------------------------

	private void ControlFlecha(int op) {
		// Moves the Tipo 4 selection. Up at the first item, when an earlier page exists, selects
		// the last item and queues 13 to go back a page. Down at the last item, when a later page
		// exists, selects the first item and queues 14. Otherwise the subclass moves within the
		// page, and down does so only when the next item has content.
		switch (op) {
		case 1:
			if (ci == 0) {
				if (NumPag > 1) {
					ci = ct - 1;
					CancelaT = true;
					PonerInf(13);
				}
			} else
				Flecha(1);
			break;
		case 2:
			if (ci == ct - 1) {
				if (NumPag < TotPag) {
					ci = 0;
					CancelaT = true;
					PonerInf(14);
				}
			} else if (HayAba())
				Flecha(2);
			break;

		// Page-down reaches the subclass only on the last page.
		case 4:
			if (NumPag == TotPag) {
				Flecha(4);
			}
			break;

		case 8:
			Flecha(8);
			break;

		case 9:
			Flecha(9);
			break;
		}
	}

//-----------------------------------------------------------------------------------------
//		keyTyped

	public void keyTyped(KeyEvent e) {
		// Only printable characters 32..256 are queued as themselves. Tab, Enter and Backspace
		// come through keyPressed and keyReleased instead, and the DEL character is skipped so
		// that Delete is not also queued as text.
		int key;

		key = e.getKeyChar();

		if (key == KeyEvent.VK_DELETE) {
		} else if (key >= 32 && key <= 256) {
			PonerInf(key);
		}

	}

//-----------------------------------------------------------------------------------------

	public void keyPressed(KeyEvent e) {
		// Editing and movement keys map to codes on press: Tab 18, Backspace 8, Delete 19, Left 3,
		// Right 4, Up 5, Down 6, Shift+Left 500 and Shift+Right 501. Shift and Control are tracked
		// in the static IndSH and IndCO flags.
		int key;
		int inf = 0;

		key = e.getKeyCode();

		if (key == KeyEvent.VK_SHIFT)
			IndSH = true;

		if (key == KeyEvent.VK_CONTROL)
			IndCO = true;

		if (key == KeyEvent.VK_TAB)
			inf = 18;

		if (key == KeyEvent.VK_BACK_SPACE)
			inf = 8;

		if (key == KeyEvent.VK_DELETE && IndSH == false && IndCO == false)
			inf = 19;

		if (key == KeyEvent.VK_LEFT && IndSH == false && IndCO == false)
			inf = 3;

		if (key == KeyEvent.VK_RIGHT && IndSH == false && IndCO == false)
			inf = 4;

		// In Tipo 4 areas that are paging, Up and Down move the selection directly and queue
		// nothing.
		if (key == KeyEvent.VK_UP) {
			if (Area.Tipo == 4 && HayPag) {
				ControlFlecha(1);
				inf = 0;
			} else
				inf = 5;
		}

		if (key == KeyEvent.VK_DOWN) {
			if (Area.Tipo == 4 && HayPag) {
				ControlFlecha(2);
				inf = 0;
			} else
				inf = 6;
		}

		if (key == KeyEvent.VK_LEFT && IndSH == true && IndCO == false)
			inf = 500;

		if (key == KeyEvent.VK_RIGHT && IndSH == true && IndCO == false)
			inf = 501;

		if (inf > 0)
			PonerInf(inf);

	}

//-----------------------------------------------------------------------------------------

	public void keyReleased(KeyEvent e) {

		// Other keys act on release. The assignments below run in order, so later matches win:
		// Shift+End in a Tipo 4 area first gets 2 and then 504.
		int key;
		int inf = 0;

		key = e.getKeyCode();

		if (key == KeyEvent.VK_SHIFT) {
			IndSH = false;
		}

		if (key == KeyEvent.VK_CONTROL) {
			IndCO = false;
		}

		// Insert gives 20; Shift+Insert or Ctrl+V 502; Shift+Delete or Ctrl+X 503; Ctrl+C 505;
		// Ctrl+Delete 506.
		if (key == KeyEvent.VK_INSERT && IndSH == false)
			inf = 20;

		if (key == KeyEvent.VK_INSERT && IndSH == true)
			inf = 502;

		if (key == KeyEvent.VK_DELETE && IndSH == true)
			inf = 503;

		if (key == KeyEvent.VK_V && IndCO == true)
			inf = 502;

		if (key == KeyEvent.VK_X && IndCO == true)
			inf = 503;

		if (key == KeyEvent.VK_C && IndCO == true)
			inf = 505;

		if (key == KeyEvent.VK_DELETE && IndCO == true)
			inf = 506;

		// Home gives 30 and End 31, Ctrl+Home 1 and Ctrl+End 2; areas with Tipo above 2 get 1 and
		// 2 whatever modifiers are held, unless a later rule overrides them.
		if (key == KeyEvent.VK_HOME && IndSH == false && IndCO == false)
			inf = 30;

		if (key == KeyEvent.VK_END && IndSH == false && IndCO == false)
			inf = 31;

		if (key == KeyEvent.VK_HOME && IndSH == false && IndCO == true)
			inf = 1;

		if (key == KeyEvent.VK_END && IndSH == false && IndCO == true)
			inf = 2;

		if (key == KeyEvent.VK_HOME && Area.Tipo > 2)
			inf = 1;

		if (key == KeyEvent.VK_END && Area.Tipo > 2)
			inf = 2;

		if (key == KeyEvent.VK_END && IndSH == true && IndCO == false)
			inf = 504;

		// Page keys queue 14 and 13 in every area; Tipo 4 areas also run ControlFlecha first.
		if (key == KeyEvent.VK_PAGE_DOWN) {
			if (Area.Tipo == 4)
				ControlFlecha(4);
			inf = 14;
		}

		if (key == KeyEvent.VK_PAGE_UP) {
			if (Area.Tipo == 4)
				ControlFlecha(3);
			inf = 13;
		}

		// F1..F9 become codes 21..29, since the VK_F constants are consecutive.
		if (key >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F9)
			inf = 21 + (key - KeyEvent.VK_F1);

		// Enter queues 10, except in paging Tipo 4 areas, where it goes to ControlFlecha(9)
		// instead.
		if (key == KeyEvent.VK_ENTER) {
			if (Area.Tipo == 4 && HayPag) {
				ControlFlecha(9);
				inf = 0;
			} else
				inf = 10;
		}

		if (inf > 0) {
			PonerInf(inf);
		}

	}

//-----------------------------------------------------------------------------------------

	public synchronized static void PonerInf(int key) {

		// F9 is accepted once per arming of AceptarF9.
		if (key == 29 && !AceptarF9)
			return;

		if (key == 29)
			AceptarF9 = false;

		// When the reader has consumed everything, both indices rewind to 0 so the 80 slots can be
		// reused; otherwise a full buffer drops the code.
		if (ApInfE > 0 && ApInfE == ApInfS) {
			ApInfS = 0;
			ApInfE = 0;
		}

		if (ApInfE >= MaxInf)
			return;

		InfLec[ApInfE] = (char) key;
		ApInfE++;

		// Every registered receiver sees the new code; ProcPagina and ProcConfirmar return at once
		// unless their mode is active.
		if (VSact != null)
			VSact.ProcesarLectura(false);

		if (VSPag != null)
			VSPag.ProcPagina(false);

		if (VSCon != null)
			VSCon.ProcConfirmar(false);

	}

//-----------------------------------------------------------------------------------------

	public void Confirmar(int SegEsp) {

		// Starts confirm mode: it arms the timer and the single mouse confirm, computes the column
		// so the close button can be drawn and hit, registers this area as VSCon, and then drains
		// codes already queued.
		this.SegEsp = SegEsp;

		if (SegEsp > 0)
			Tiempo = SegEsp;

		requestFocus();

		IndTFT = 0;

		AceptarX = true;
		BotonC = false;

		MedidasCSC();

		VSCon = this;

		PintarArea();

		ProcConfirmar(true);

		repaint(CSxi, Cy, Tr1, Tr);

	} // Confirmar

//-----------------------------------------------------------------------------------------

	synchronized public void ProcConfirmar(boolean IndOp) {
		boolean Termino;

		// Consumes queued codes until one ends the mode; with IndOp false it does nothing unless
		// confirm mode is on, and IndOp true turns the mode on.
		if (IndOp == false && HayCon == false)
			return;

		if (IndOp == true)
			HayCon = true;

		Termino = false;

		while (ApInfS < ApInfE) {

			if (SegEsp > 0)
				Tiempo = SegEsp;

			switch (InfLec[ApInfS]) {
			case 3:
			case 4:
			case 30:
			case 31:
				// Caret moves apply only while a positioned field exists; the field adjusts itself
				// with the matching font metrics, and only its rectangle is repainted.
				if (!HayPosEsc)
					break;
				APos.Campo[ApCPE].Ajustar(InfLec[ApInfS], APos.HayTa ? APos.FMTa : Pantalla.FMS);
				RCPos.repaint(MuX(APos.Campo[ApCPE].C), MuY(APos.Campo[ApCPE].R, APos.ta),
						MuX(APos.Campo[ApCPE].TC), MuY(APos.Campo[ApCPE].TR, APos.ta));
				break;
			case 10:
				Termino = true;
				break;
			// Code 15 cancels; its IndTFT of -1 becomes 21 on the way out.
			case 15:
				IndTFT = -1;
				Termino = true;
				break;
			// Shift+End selects the whole text of the positioned field, from 0 to length-1; an
			// empty field is ignored.
			case 504:
				if (!HayPosEsc || APos.Campo[ApCPE].InfA.length() == 0)
					break;
				HayMarcarEsc = true;

				PosMEI = 0;
				PosMEF = APos.Campo[ApCPE].InfA.length() - 1;

				ApCME = ApCPE;
				AMarcar = APos;
				RCMarcar = RCPos;
				RCPos.repaint(MuX(APos.Campo[ApCPE].C), MuY(APos.Campo[ApCPE].R, APos.ta),
						MuX(APos.Campo[ApCPE].TC), MuY(APos.Campo[ApCPE].TR, APos.ta));
				break;

			// Ctrl+C copies the selection and clears it. The local ci and cf shadow the field ci,
			// and they are swapped when the selection runs backwards, so PosMEI 5 and PosMEF 2
			// copy 4 characters starting at 2.
			case 505: {
				if (!HayMarcarEsc)
					break;

				HayMarcarEsc = false;

				int ci, cf;
				ci = PosMEI;
				cf = PosMEF;
				if (cf < ci) {
					ci = PosMEF;
					cf = PosMEI;
				}

				int lon = AMarcar.Campo[ApCME].InfA.length();
				char InfC[] = new char[lon];
				AMarcar.Campo[ApCME].InfA.getChars(0, lon, InfC, 0);

				String InfMarcarEsc = new String(InfC, ci, cf - ci + 1);

				Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
				if (cp != null) {
					StringSelection ss = new StringSelection(InfMarcarEsc);
					cp.setContents(ss, ss);
				}
				RCMarcar.repaint(MuX(AMarcar.Campo[ApCME].C), MuY(AMarcar.Campo[ApCME].R, AMarcar.ta),
						MuX(AMarcar.Campo[ApCME].TC), MuY(AMarcar.Campo[ApCME].TR, AMarcar.ta));
				break;
			}

			// F1..F9 end the mode only when their bit (code minus 21) is set in BitsTF. F3, code
			// 23, tests bit 2 and yields IndTFT 3; F9 yields 0.
			default:
				if (InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29) {
					int i = InfLec[ApInfS] - 21;
					if ((Area.BitsTF & (1 << i)) != 0) {
						IndTFT = InfLec[ApInfS] - 20;
						if (IndTFT == 9)
							IndTFT = 0;
						Termino = true;
					}
				}
				break;
			}

			ApInfS++;

			// Ending clears the mode and timer and stops reading, which leaves later codes queued
			// for other receivers.
			if (Termino) {
				if (IndTFT < 0)
					IndTFT = 20 - IndTFT;

				VSCon = null;
				HayCon = false;
				Tiempo = -1;
				break;
			}

		} // While

	}

//-----------------------------------------------------------------------------------------
//	PaginaInicio

	public boolean PaginaInicio(int TotPag, int SegEsp) {

		// Starts paging. Pages are 1-based, so the caches get TotPag+1 rows and slot 0 stays
		// unused; HayPag is not set here, and PaginaLeer turns it on through ProcPagina(true).
		this.SegEsp = SegEsp;
		this.TotPag = TotPag;

		if (SegEsp > 0)
			Tiempo = SegEsp;

		requestFocus();

		NumPag = 1;

		IndTFT = 0;
		IndTS = 0;

		AceptarX = true;

		BotonSi = false;
		BotonSs = false;
		BotonC = false;

		MedidasCSC();

		VSPag = this;

		SalvarInf = new String[TotPag + 1][Area.Campo.length];
		SalvarCXT = new byte[TotPag + 1][Area.Campo.length];
		SalvarNS = new int[TotPag + 1][Area.Campo.length];
		Recibido = new boolean[TotPag + 1];

		for (int i = 0; i < TotPag + 1; i++)
			Recibido[i] = false;

		nsel = 0;

		return true;

	}

//-----------------------------------------------------------------------------------------
//	PaginaInicio2

	public boolean PaginaInicio2(int nsel, int posc, int icar) {

		// Stores nsel and forwards to the subclass through ControlFlecha(8).
		this.nsel = nsel;
		ControlFlecha(8);

		return true;

	}

//-----------------------------------------------------------------------------------------
//	PaginaLeer

	public boolean PaginaLeer(int NumPag) {

		// Caches the fields' current content as page NumPag (except in Tipo 11 areas), recomputes
		// the thumb, enters paging and repaints. It returns false for a page outside 1..TotPag or
		// one already cached, and it needs PaginaInicio first, because the caches are null
		// otherwise.
		this.NumPag = NumPag;

		if (NumPag < 1 || NumPag > TotPag)
			return false;

		if (Recibido[NumPag])
			return false;

		if (Area.Tipo != 11) {
			for (int i = 0; i < Area.Campo.length; i++) {
				SalvarInf[NumPag][i] = Area.Campo[i].InfA;
				SalvarCXT[NumPag][i] = Area.Campo[i].CXT;
				SalvarNS[NumPag][i] = Area.Campo[i].Ind;
			}
			Recibido[NumPag] = true;
		}

		// No page has been moved to yet, so code 11 cannot end paging until the user navigates.
		PagLeida = 0;
		SePaso = false;

		MedidasCSC();

		if (Area.Tipo == 11)
			Todo = true;

		ProcPagina(true);

		PintarArea();

		repaint(CSxi, 0, Tr, MuY(Area.TR));

		return true;
	} // PaginaLeer

//-----------------------------------------------------------------------------------------

	synchronized public void ProcPagina(boolean IndOp) {
		// Paging codes: 1 and 2 go to the first and last page, 5/13 and 6/14 step within
		// 1..TotPag, 12 jumps to the dragged page, and 10, 11, 15, 29 and permitted F1..F8 end the
		// mode.
		boolean Termino;
		boolean Cambio;

		if (IndOp == false && HayPag == false)
			return;

		// Paging also sets HayCon, which the close button and the right-click confirm require.
		if (IndOp == true) {
			HayCon = true;
			HayPag = true;
		}

		Termino = false;
		Cambio = false;

		while (ApInfS < ApInfE) {

			if (SegEsp > 0)
				Tiempo = SegEsp;

			switch (InfLec[ApInfS]) {
			case 1:
				if (NumPag == 1)
					break;
				NumPag = 1;
				Cambio = true;
				break;
			case 2:
				if (NumPag == TotPag)
					break;
				NumPag = TotPag;
				Cambio = true;
				break;
			case 5:
			case 13:
				if (NumPag == 1)
					break;
				NumPag = NumPag - 1;
				Cambio = true;
				break;
			case 6:
			case 14:
				if (NumPag == TotPag)
					break;
				NumPag = NumPag + 1;
				Cambio = true;
				break;
			// Enter ends with IndTS 1, which is raised to 3 later if a cached page was shown.
			case 10:
				IndTS = 1;
				Termino = true;
				break;
			// Ends without a result while the page last moved to is still uncached, which keeps
			// VSPag and the caches in place.
			case 11:
				if (PagLeida > 0 && !Recibido[PagLeida])
					Termino = true;
				break;
			case 12:
				if (NumPag == ProxPag)
					break;
				NumPag = ProxPag;
				Cambio = true;
				break;
			case 15:
				IndTS = 2;
				IndTFT = -1;
				Termino = true;
				break;
			// F1..F8 end with IndTS 2 when BitsTF allows them; F9 is not tested against BitsTF
			// here and ends with IndTS 1.
			default:
				if (InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 28) {
					int i = InfLec[ApInfS] - 21;
					if ((Area.BitsTF & (1 << i)) != 0) {
						IndTS = 2;
						IndTFT = InfLec[ApInfS] - 20;
						Termino = true;
						break;
					}
				}

				if (InfLec[ApInfS] == 29) {
					IndTS = 1;
					Termino = true;
				}

				break;
			}

			ApInfS++;

			// On a page change, a cached page is restored into the fields and repainted at once.
			// An uncached page stops the timer, reports through TEnvio how it was reached, and
			// repaints only the column.
			if (Cambio) {
				PagLeida = NumPag;
				if (Recibido[NumPag]) {
					SePaso = true;
					TEnvio = -1;
					for (int i = 0; i < Area.Campo.length; i++) {
						Area.Campo[i].InfA = SalvarInf[NumPag][i];
						Area.Campo[i].CXT = SalvarCXT[NumPag][i];
						Area.Campo[i].Ind = SalvarNS[NumPag][i];
					}
					MedidasCSC();
					PintarArea();
					repaint(CSxi, Sty, Tr1, Tt);
				} else {
					Tiempo = -1;
					if (CancelaT) {
						TEnvio = 1;
						CancelaT = false;
					} else
						TEnvio = 6;
					if (Area.Tipo == 11)
						TEnvio = 4;
					MedidasCSC();
					repaint(CSxi, Sty, Tr1, Tt);
				}
			}

			if (!Termino)
				continue;

			HayCon = false;
			HayPag = false;

			// For Tipo 4 and 11 areas, IndTS 1 and 2 become 3 and 4 when the user visited a cached
			// page.
			if (IndTS != 0) {
				if (Area.Tipo == 4 || Area.Tipo == 11) {
					if (IndTS == 1 && SePaso)
						IndTS = 3;
					if (IndTS == 2 && SePaso)
						IndTS = 4;
				}

				if (IndTFT < 0)
					IndTFT = 20 - IndTFT;

				// A full exit clears the registration and the caches; with IndTS 0, which comes
				// from code 11, they are kept.
				VSPag = null;
				Tiempo = -1;
				Recibido = null;
				SalvarInf = null;
				SalvarCXT = null;
				SalvarNS = null;
				repaint(CSxi, 0, Tr, MuY(Area.TR));
			}

			break;
		}

	} // ProcPagina

//-----------------------------------------------------------------------------------------
//	mev
//-----------------------------------------------------------------------------------------

	class MouseEv extends MouseAdapter {
		/**
		 * Right-click confirms once in either mode. A left press only records which button or
		 * track part was hit, using exclusive bounds; the action happens on release.
		 */
		public void mousePressed(MouseEvent e) {

			if (e.getButton() == MouseEvent.BUTTON3) {
				if (!HayCon)
					return;

				if (AceptarX)
					VS.PonerInf(10);

				AceptarX = false;
				return;
			}

			if (e.getButton() == MouseEvent.BUTTON1) {
				// The close button is not hit-tested in Tipo 4 areas, where the up button takes
				// its slot.
				if (HayCon && Area.Tipo != 4) {
					int x = e.getX();
					int y = e.getY();
					if (x > CSxi && x < CSxf && y > Cy && y < Cy + Tr) {
						BotonC = true;
						repaint(CSxi, Cy, Tr1, Tr);
						return;
					}
				}

				if (HayPag) {
					int x = e.getX();
					int y = e.getY();

					if (x > CSxi && x < CSxf && y > Ssy && y < Ssy + Tr) {
						BotonSs = true;
						repaint(CSxi, Ssy, Tr1, Tr);
						return;
					}

					if (x > CSxi && x < CSxf && y > Siy && y < Siy + Tr) {
						BotonSi = true;
						repaint(CSxi, Siy, Tr1, Tr);
						return;
					}

					// Track hits above or below the thumb become single page steps on release.
					if (x > CSxi && x < CSxf && y > Ssy + Tr && y < Sby) {
						BotonSss = true;
						return;
					}

					if (x > CSxi && x < CSxf && y > Sby + Tb && y < Siy) {
						BotonSis = true;
						return;
					}

				}
			}

		}

//-----------------------------------------------------------------------------------------

		public void mouseReleased(MouseEvent e) {

			// Release acts on whatever was pressed, wherever the pointer now is; the close button
			// queues 10 only once.
			if (HayCon && BotonC) {
				BotonC = false;
				repaint(CSxi, Cy, Tr1, Tr);

				if (AceptarX)
					VS.PonerInf(10);

				AceptarX = false;
				return;
			}

			if (HayPag && BotonSs) {
				BotonSs = false;
				repaint(CSxi, Ssy, Tr1, Tr);
				// Tipo 4 areas step the selection through ControlFlecha, which can still cross
				// pages; other areas queue 5 or 6.
				if (Area.Tipo != 4)
					VS.PonerInf(5);
				else
					ControlFlecha(1);
				return;
			}

			if (HayPag && BotonSi) {
				BotonSi = false;
				repaint(CSxi, Siy, Tr1, Tr);
				if (Area.Tipo != 4)
					VS.PonerInf(6);
				else
					ControlFlecha(2);
				return;
			}

			if (HayPag && BotonSss) {
				BotonSss = false;

				VS.PonerInf(5);
				return;
			}

			if (HayPag && BotonSis) {
				BotonSis = false;
				VS.PonerInf(6);
				return;
			}

		}

	}

//-----------------------------------------------------------------------------------------
//	mevM
//-----------------------------------------------------------------------------------------

	class MouseEvM extends MouseMotionAdapter {
		/**
		 * Dragging inside the track maps y to a page as (y-Sty)*TotPag/Tt+1, so with Tt 100 and 4
		 * pages, y at Sty+60 gives page 3; code 12 then makes ProcPagina jump there.
		 */
		public void mouseDragged(MouseEvent e) {

			if (HayPag) {
				int x = e.getX();
				int y = e.getY();
				if (x > CSxi && x < CSxf && y > Sty && y < Sty + Tt) {
					int i = (y - Sty) * TotPag / Tt + 1;
					if (i >= 1 && i <= TotPag) {
						ProxPag = i;
						VS.PonerInf(12);
					}
					return;
				}
			}
		}

	}

//------------------------------------------------------------------------------------------------------------------------

}
