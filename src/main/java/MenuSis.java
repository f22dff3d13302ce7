/*
 * Builds the window's menu bar from the preset option values in ParmSis.Valor, and turns menu
 * picks back into ParmSis settings. The constructor walks the option slots in a fixed order:
 * screen font, style, background colour, effects, text colour, screen size and send mode, then
 * printer (slots 7–14), mail (15–18) and, only when ParmSis.Idioma is set, areas (19–26). For each
 * slot it applies a recognised preset to ParmSis and leaves the menu out when IndDespOp says so.
 * Every item registers the Pantalla as its listener, and MenuEvento matches an event source
 * against the stored item arrays, then updates ParmSis and the Valor slot or opens a modal dialog.
 * Regre takes back the values chosen in the effects dialog.
 */
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class MenuSis {
	private Pantalla PS;
	private JMenuBar MePS;
	private JMenuItem MeVer;
	/**
	 * Each item array is null when its menu is left out, and MenuEvento tests for null before
	 * matching. Indexes line up with the name tables: MILista with LisNomF, MIEstilo with Estilo,
	 * and MIColFon and MIColLet with Colores.
	 */
	private JMenuItem MILista[];
	private JMenuItem MIEstilo[];
	private JMenuItem MIColFon[];
	private JMenuItem MIValEfe[];
	private JMenuItem MIColLet[];
	private JMenuItem MITamP[];
	private JMenuItem MICB[];
	/**
	 * One row per printer font slot 0–4, each row indexed like LisNomF; a row whose submenu is
	 * hidden holds only nulls.
	 */
	private JMenuItem MenNFI[][];
	private JMenuItem MenNPM[];
	/**
	 * Sender, server and password items; entry n stays null when that option is hidden.
	 */
	private JMenuItem MenOPC[];
	private JMenuItem MenIMA[];
	private JMenuItem MenTA[];
	private JMenu MenFont;
	private JMenu MeImp;
	/**
	 * Reused for each printer submenu while it is built; only the last one stays referenced.
	 */
	private JMenu MeNom;
	private JMenu MeCorreo;
	private JMenu MeIMA;
	private JMenu MeArea;
	private JMenuItem MeImpDir;
	private JRadioButtonMenuItem MenSel;
	private URL ImaURL;
	private ImageIcon ImaVer;
	String LisNomF[];
	/**
	 * For a group j below TotLet, ApLNF[j] is the first index in LisNomF of that group and
	 * ApLNF[j+1] is its end; TotLet counts the groups.
	 */
	int ApLNF[];
	int TotLet;
	/**
	 * The index into this table is the colour number kept in NumColFondo, NumColLetras and ColAT,
	 * and ColIng gives the English label at the same index.
	 */
	final static String Colores[] = { "Negro", "Azul", "Verde", "Celeste",
			"Rojo", "Magenta", "Cafe", "Blanco", "Gris", "Azul B", "Verde B",
			"Celeste B", "Rojo B", "Magenta B", "Amarillo", "Blanco B" };
	final static String ColIng[] = { "Black", "Blue", "Green", "Cyan", "Red",
			"Magenta", "Brown", "Light gray", "Dark gray", "Light blue",
			"Light green", "Light cyan", "Light red", "Light magenta",
			"Yellow", "White" };
	final static String Estilo[] = { "Normal", "Negrita", "Inclinado" };
	final static String EstIng[] = { "Plain", "Bold", "Italic" };
	final static int ParEstilo[] = { Font.PLAIN, Font.BOLD, Font.ITALIC };
	/**
	 * Index 0 is matched as a prefix of presets such as rcm25-80, which carry rows and columns;
	 * the other entries must match exactly, and their index goes to NumTamP.
	 */
	final static String LetTam[] = { "rcm", "Auto", "640-480", "800-600",
			"1024-768", "2048-1536" };
	final static String VEnvio[] = { "CXC", "CF9", "BL", "BLA" };
	final static String Efectos[] = { "De fondo", "De áreas" };
	final static String EfecIng[] = { "Background", "Windows" };
	final static int[] VEfectos = { 0, 20, 40, 60, 20, 40, 60, 20, 40, 60 };
	final static int[] TEfectos = { 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
	/**
	 * Spanish and English labels for the VEnvio codes at the same index.
	 */
	final static String LEnvio[] = { "CXC=Campo por Campo",
			"CF9=CXC, F9 modificacion", "BL=Bloque de campos",
			"BLA=BL Automatico" };
	final static String LEnvIng[] = { "Field mode", "Field mode, Mod F9",
			"Screen", "Auto Screen" };
	/**
	 * Index k means a margin of k*0.2, so "0.6" at k=3 gives PorMargen 0.6.
	 */
	final static String LisMargen[] = { "0.0", "0.2", "0.4", "0.6", "0.8", "1.0" };
	public static String NomIMA[];
	static int TotNomIMA;

	/**
	 * Maps an effect level code to a strength: 0 gives 20, 1 gives 40, and any other value,
	 * negatives included, gives 60.
	 */
	private int va(int v) {
		return v == 0 ? 20 : (v == 1 ? 40 : 60);
	}

	/**
	 * Parses up to seven comma-separated Spanish colour names into Colores indexes: the area
	 * background, then background and letters for labels, for read variables and for written
	 * variables. It returns null on null input, on an unknown or empty name, on more than seven
	 * names, on fewer than three, or when a pair repeats one colour.
	 */
	private int[] SacarColores(String Val) {
		int j;
		if (Val == null)
			return null;
		// The added comma lets the loop cut the last name the same way as the others.
		Val += ",";
		byte BVal[] = Val.getBytes();
		int pos = 0, sub = 0;
		int IC[] = new int[7];
		for (int i = 0; i < 7; i++)
			IC[i] = -1;
		for (int i = 0; i < Val.length(); i++) {
			if (BVal[i] == ',') {
				String Col = new String(BVal, pos, i - pos);
				pos = i + 1;
				// An eighth name makes the whole list invalid.
				if (sub == 7)
					return null;
				for (j = 0; j < Colores.length; j++) {
					if (Colores[j].compareTo(Col) == 0) {
						IC[sub++] = j;
						break;
					}
				}
				if (j == Colores.length)
					return null;
			}
		}
		// The area background and the label pair are required.
		if (IC[0] == -1 || IC[1] == -1 || IC[2] == -1)
			return null;
		// Missing pairs copy the pair before them, so "Azul,Blanco,Negro" gives {1,7,0,7,0,7,0}.
		// With only four names, the fourth is overwritten by the label pair.
		if (IC[3] == -1 || IC[4] == -1) {
			IC[3] = IC[1];
			IC[4] = IC[2];
		}
		if (IC[5] == -1 || IC[6] == -1) {
			IC[5] = IC[3];
			IC[6] = IC[4];
		}
		// Each pair must use two different colours so its text never matches its own background.
		if (IC[1] == IC[2])
			return null;
		if (IC[3] == IC[4])
			return null;
		if (IC[5] == IC[6])
			return null;
		return IC;
	}

	public JMenuBar SacarMenu() {
		return MePS;
	}

	/**
	 * Needs ParmSis.Valor and IndDespOp filled before the call, and PS must already report a
	 * graphics configuration. It ends by installing the bar on PS.
	 */
	public MenuSis(Pantalla PS) {
		this.PS = PS;

		// When the image is missing, ImaURL stays null and the Version item shows nothing.
		ImaURL = Sisinf.class.getResource("VerJAR.gif");
		if (ImaURL != null) {
			ImaVer = new ImageIcon(ImaURL);
		}

		MePS = new JMenuBar();

		GraphicsEnvironment GEF = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		LisNomF = GEF.getAvailableFontFamilyNames();
		ApLNF = new int[LisNomF.length + 1];
		TotLet = 1;
		ApLNF[0] = 0;
		String LetA = new String();
		String Let;
		// Groups font names by first letter so the font menu gets one submenu per group. A group
		// keeps absorbing whole letters while its size at the next letter change is below 16 minus
		// TotLet. Example: 5 A-names, 20 B-names, then C gives ApLNF {0,5,25,...}, so A and B are
		// separate groups because 25 reaches 15.
		for (int k = 0; k < LisNomF.length - 2; k++) {
			Let = LisNomF[k].substring(0, 1);
			if (LetA.compareTo(Let) != 0) {
				LetA = Let;
				if (k - ApLNF[TotLet - 1] < 16 - TotLet)
					ApLNF[TotLet] = k;
				else {
					ApLNF[++TotLet] = k;
				}
			}
		}
		// Closes the last group at the end of the list.
		ApLNF[TotLet] = LisNomF.length;

		// The same pattern repeats for every slot: the menu is shown by default, and a recognised
		// preset both sets ParmSis and lets IndDespOp decide whether the menu still appears.
		boolean DespOp = true;

		if (ParmSis.Valor[0] != null) {
			for (int k = 0; k < LisNomF.length; k++) {
				if (ParmSis.Valor[0].compareTo(LisNomF[k]) == 0) {
					ParmSis.NomFont = LisNomF[k];
					DespOp = ParmSis.IndDespOp[0];
					break;
				}
			}
		}
		if (DespOp) {
			MenFont = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[0]
					: ParmSis.OpcIng[0]);
			MILista = new JMenuItem[LisNomF.length];
			// With a single group the names go straight into the menu, without letter submenus.
			if (TotLet > 1) {
				JMenu MeLet;
				for (int j = 0; j < TotLet; j++) {
					MeLet = new JMenu(LisNomF[ApLNF[j]].substring(0, 1));
					for (int k = ApLNF[j]; k < ApLNF[j + 1]; k++) {
						MILista[k] = new JMenuItem(LisNomF[k]);
						MeLet.add(MILista[k]);
						MILista[k].addActionListener(PS);
					}
					MenFont.add(MeLet);
				}
			} else {
				for (int k = 0; k < LisNomF.length; k++) {
					MILista[k] = new JMenuItem(LisNomF[k]);
					MenFont.add(MILista[k]);
					MILista[k].addActionListener(PS);
				}
			}
			MePS.add(MenFont);
		}

		DespOp = true;

		if (ParmSis.Valor[1] != null) {
			for (int k = 0; k < Estilo.length; k++) {
				if (ParmSis.Valor[1].compareTo(Estilo[k]) == 0) {
					ParmSis.EstFont = ParEstilo[k];
					DespOp = ParmSis.IndDespOp[1];
					break;
				}
			}
		}
		if (DespOp) {
			JMenu MenEst = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[1]
					: ParmSis.OpcIng[1]);
			MIEstilo = new JMenuItem[Estilo.length];
			for (int k = 0; k < Estilo.length; k++) {
				MIEstilo[k] = new JMenuItem(
						ParmSis.Idioma ? Estilo[k] : EstIng[k]);
				MenEst.add(MIEstilo[k]);
				MIEstilo[k].addActionListener(PS);
			}
			MePS.add(MenEst);
		}

		DespOp = true;

		if (ParmSis.Valor[2] != null) {
			for (int k = 0; k < Colores.length; k++) {
				if (ParmSis.Valor[2].compareTo(Colores[k]) == 0) {
					ParmSis.NumColFondo = k;
					DespOp = ParmSis.IndDespOp[2];
					break;
				}
			}
		}
		if (DespOp) {
			JMenu MenCF = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[2]
					: ParmSis.OpcIng[2]);
			MIColFon = new JMenuItem[Colores.length];
			for (int k = 0; k < Colores.length; k++) {
				MIColFon[k] = new JMenuItem(
						ParmSis.Idioma ? Colores[k] : ColIng[k]);
				MenCF.add(MIColFon[k]);
				MIColFon[k].addActionListener(PS);
			}
			MePS.add(MenCF);
		}

		DespOp = true;

		// The preset holds up to six integers, for example "1,2,3,0,1,1": TipoEfeF=1,
		// ValEfeF=va(2)=60, TipoEfeP=3, ValEfeP=va(0)=20, HayEfeP=true because 1 was given and
		// 3>1, then ValEfeP=va(1)=40. Fields past the sixth are ignored.
		if (ParmSis.Valor[3] != null) {
			byte b[] = ParmSis.Valor[3].getBytes();
			ParmSis.HayEfeP = false;
			// Unlike the other slots, visibility here follows IndDespOp whenever a preset exists,
			// even if it fails to parse.
			DespOp = ParmSis.IndDespOp[3];
			try {
				int j = 0, v = 0;
				for (int i = 0; i < b.length + 1; i++) {
					// j counts the bytes since the last comma, and the pass at i==b.length closes
					// the final field.
					if (i != b.length && b[i] != ',') {
						j++;
						continue;
					}
					String s = new String(b, i - j, j);
					int x = Integer.parseInt(s);
					switch (v) {
					case 0:
						ParmSis.TipoEfeF = x;
						break;
					case 1:
						ParmSis.ValEfeF = va(x);
						break;
					case 2:
						ParmSis.TipoEfeP = x;
						break;
					case 3:
						ParmSis.ValEfeP = va(x);
						break;
					case 4:
						ParmSis.HayEfeP = x == 1 && ParmSis.TipoEfeP > 1;
						break;
					case 5:
						if (ParmSis.HayEfeP)
							ParmSis.ValEfeP = va(x);
						break;
					}
					v++;
					j = 0;
				}
			} catch (NumberFormatException e) {
				System.out.println("Efectos invalidos/Invalid efect");
			}
		}

		if (DespOp) {
			JMenu MenEf = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[3]
					: ParmSis.OpcIng[3]);
			MIValEfe = new JMenuItem[Efectos.length];
			for (int k = 0; k < Efectos.length; k++) {
				MIValEfe[k] = new JMenuItem(ParmSis.Idioma ? Efectos[k]
						: EfecIng[k]);
				MenEf.add(MIValEfe[k]);
				MIValEfe[k].addActionListener(PS);
			}
			MePS.add(MenEf);
		}

		DespOp = true;

		if (ParmSis.Valor[4] != null) {
			for (int k = 0; k < Colores.length; k++) {
				if (ParmSis.Valor[4].compareTo(Colores[k]) == 0) {
					ParmSis.NumColLetras = k;
					DespOp = ParmSis.IndDespOp[4];
					break;
				}
			}
		}
		if (DespOp) {
			JMenu MenCL = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[4]
					: ParmSis.OpcIng[4]);
			MIColLet = new JMenuItem[Colores.length];
			for (int k = 0; k < Colores.length; k++) {
				MIColLet[k] = new JMenuItem(
						ParmSis.Idioma ? Colores[k] : ColIng[k]);
				MenCL.add(MIColLet[k]);
				MIColLet[k].addActionListener(PS);
			}
			MePS.add(MenCL);
		}

		int DimX, DimY;

		// Takes the current screen mode of the device PS is shown on; an Error during this falls
		// back to 640x480.
		try {
			GraphicsConfiguration gc = PS.getGraphicsConfiguration();
			GraphicsDevice gd = gc.getDevice();
			DisplayMode dm = gd.getDisplayMode();
			DimX = dm.getWidth();
			DimY = dm.getHeight();
			dm = null;
			gd = null;
			gc = null;
		} catch (Error e) {
			DimX = 640;
			DimY = 480;
		}

		ParmSis.DimXO = DimX;
		ParmSis.DimYO = DimY;

		// All four size slots start at the full screen size.
		ParmSis.TamP[0] = DimX;
		ParmSis.TamP[1] = DimY;
		ParmSis.TamP[2] = DimX;
		ParmSis.TamP[3] = DimY;

		DespOp = true;

		// The rcm form is checked only when it matched at k==0. It must be 8 or 9 bytes long, with
		// a '-' at byte 5 and digits elsewhere from byte 3 on. "rcm25-80" gives rows from "25" and
		// columns from "80", and "rcm25-132" reads three column digits.
		if (ParmSis.Valor[5] != null) {
			int k;
			for (k = 0; k < LetTam.length; k++)
				if ((k == 0 && ParmSis.Valor[5].startsWith(LetTam[k]))
						|| (k > 0 && ParmSis.Valor[5].compareTo(LetTam[k]) == 0)) {
					ParmSis.NumTamP = k;
					DespOp = ParmSis.IndDespOp[5];
					break;
				}

			if (k == 0) {
				byte SV[] = ParmSis.Valor[5].getBytes();
				boolean HayErrSV = false;
				if (SV.length != 8 && SV.length != 9)
					HayErrSV = true;
				else if (SV[5] != '-')
					HayErrSV = true;
				for (int sub = 3; sub < SV.length; sub++) {
					if (sub != 5 && (SV[sub] < '0' || SV[sub] > '9')) {
						HayErrSV = true;
						break;
					}
				}

				if (!HayErrSV) {

					ParmSis.RenCol[0] = ParmSis.SacarRCB(1, SV, 3, 2);

					if (SV.length == 8)
						ParmSis.RenCol[1] = ParmSis.SacarRCB(2, SV, 6, 2);
					else
						ParmSis.RenCol[1] = ParmSis.SacarRCB(2, SV, 6, 3);
				}
			}
		}

		if (DespOp) {
			JMenu MenTamP = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[5]
					: ParmSis.OpcIng[5]);
			MITamP = new JMenuItem[LetTam.length];
			for (int k = 0; k < LetTam.length; k++) {
				MITamP[k] = new JMenuItem(LetTam[k]);
				MenTamP.add(MITamP[k]);
				MITamP[k].addActionListener(PS);
			}
			MePS.add(MenTamP);
		}

		DespOp = true;

		// Only the exact codes CXC, CF9, BL and BLA are accepted as send modes.
		if (ParmSis.Valor[6] != null) {
			for (int k = 0; k < VEnvio.length; k++) {
				if (ParmSis.Valor[6].compareTo(VEnvio[k]) == 0) {
					ParmSis.Envio = VEnvio[k];
					DespOp = ParmSis.IndDespOp[6];
					break;
				}
			}
		}
		if (DespOp) {
			JMenu MenCB = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[6]
					: ParmSis.OpcIng[6]);
			MICB = new JMenuItem[LEnvio.length];
			for (int k = 0; k < LEnvio.length; k++) {
				MICB[k] = new JMenuItem(ParmSis.Idioma ? LEnvio[k]
						: LEnvIng[k]);
				MenCB.add(MICB[k]);
				MICB[k].addActionListener(PS);
			}
			MePS.add(MenCB);
		}

		MenNFI = new JMenuItem[5][LisNomF.length];
		MenNPM = new JMenuItem[LisMargen.length];

		MenSel = null;
		MeImp = null;
		MeImpDir = null;
		// Starts true so no separator appears unless a printer font submenu is built first.
		boolean SepPuesto = true;

		// Printer slots: n 0–4 are printer fonts, 5 is the margin, 6 is direct printing and 7 is
		// printer selection, read from Valor[7..14].
		for (int n = 0; n < 8; n++) {
			DespOp = true;
			if (ParmSis.Valor[n + 7] != null) {

				// "SI" and "YES" turn selection on and "NO" turns it off; any other text leaves
				// SelImp as it was, but still lets IndDespOp decide visibility.
				if (n == 7) {
					if (ParmSis.Valor[n + 7].compareTo("SI") == 0) {
						ParmSis.SelImp = true;
					}
					if (ParmSis.Valor[n + 7].compareTo("NO") == 0) {
						ParmSis.SelImp = false;
					}
					if (ParmSis.Valor[n + 7].compareTo("YES") == 0) {
						ParmSis.SelImp = true;
					}
					DespOp = ParmSis.IndDespOp[n + 7];
				}

				// Letters before the first comma set flags: I, F, A and U. For example
				// "IF,name,dir" sets InicioFF and FinalNoFF, then takes "name" and "dir". Flags
				// are only ever set here, never cleared.
				if (n == 6) {
					byte TBuf[] = ParmSis.Valor[n + 7].getBytes();
					int i, j = 0, k = 0;
					for (i = 0; i < TBuf.length; i++) {
						if (j == 0 & TBuf[i] == 'I') {
							ParmSis.InicioFF = true;
						}
						if (j == 0 & TBuf[i] == 'F') {
							ParmSis.FinalNoFF = true;
						}
						if (j == 0 & TBuf[i] == 'A') {
							ParmSis.SoloArchivo = true;
						}
						if (j == 0 & TBuf[i] == 'U') {
							ParmSis.UTF16 = true;
						}
						// El nombre de la impresora y el directorio se toman al hallar la segunda coma
						if (j == 1 & TBuf[i] == ',') {
							// Without a second comma neither the printer name nor the directory is
							// taken.
							if (k < i)
								ParmSis.NomImpDir = ParmSis.Valor[n + 7]
										.substring(k, i).trim();
							if (i + 1 < TBuf.length)
								ParmSis.DirImpDir = ParmSis.Valor[n + 7]
										.substring(i + 1).trim();
							break;
						}
						if (j == 0 & TBuf[i] == ',') {
							j++;
							k = i + 1;
						}
					}
					DespOp = ParmSis.IndDespOp[n + 7];
				}

				// PorMargen is k*0.2, so "0.4" gives 0.4.
				if (n == 5) {
					for (int k = 0; k < LisMargen.length; k++) {
						if (ParmSis.Valor[n + 7].compareTo(LisMargen[k]) == 0) {
							ParmSis.PorMargen = k * 2d / 10d;
							DespOp = ParmSis.IndDespOp[n + 7];
							break;
						}
					}
				}

				if (n < 5) {
					for (int k = 0; k < LisNomF.length; k++) {
						if (ParmSis.Valor[n + 7].compareTo(LisNomF[k]) == 0) {
							ParmSis.NomFontImp[n] = LisNomF[k];
							DespOp = ParmSis.IndDespOp[n + 7];
							break;
						}
					}
				}
			}

			if (DespOp) {
				// Selection becomes a radio item whose initial state is SelImp.
				if (n == 7) {
					MenSel = new JRadioButtonMenuItem(
							ParmSis.Idioma ? ParmSis.Opciones[n + 7]
									: ParmSis.OpcIng[n + 7], ParmSis.SelImp);
					MenSel.addActionListener(PS);
				}

				if (n == 6) {
					MeImpDir = new JMenuItem(ParmSis.Idioma ? ParmSis.Opciones[n + 7]
							: ParmSis.OpcIng[n + 7]);
					MeImpDir.addActionListener(PS);
				}

				// Slots 0–5 each get their own submenu through the shared MeNom field.
				if (n <= 5) {
					MeNom = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[n + 7]
							: ParmSis.OpcIng[n + 7]);
				}

				if (n == 5) {
					for (int k = 0; k < LisMargen.length; k++) {
						MenNPM[k] = new JMenuItem(LisMargen[k]);
						MeNom.add(MenNPM[k]);
						MenNPM[k].addActionListener(PS);
					}
				}

				if (n < 5) {
					SepPuesto = false;
					if (TotLet > 1) {
						JMenu MeLet;
						for (int j = 0; j < TotLet; j++) {
							MeLet = new JMenu(LisNomF[ApLNF[j]].substring(0, 1));
							for (int k = ApLNF[j]; k < ApLNF[j + 1]; k++) {
								MenNFI[n][k] = new JMenuItem(LisNomF[k]);
								MeLet.add(MenNFI[n][k]);
								MenNFI[n][k].addActionListener(PS);
							}
							MeNom.add(MeLet);
						}
					} else {
						for (int k = 0; k < LisNomF.length; k++) {
							MenNFI[n][k] = new JMenuItem(LisNomF[k]);
							MeNom.add(MenNFI[n][k]);
							MenNFI[n][k].addActionListener(PS);
						}
					}
				}

				// The printer menu is created only once some printer option is shown.
				if (MeImp == null)
					MeImp = new JMenu(ParmSis.Idioma ? "Impresora" : "Printer");
				// A single separator goes between the font submenus and the first later printer
				// option.
				if (n > 4 && !SepPuesto) {
					MeImp.addSeparator();
					SepPuesto = true;
				}

				if (n <= 5)
					MeImp.add(MeNom);

				if (n == 6)
					MeImp.add(MeImpDir);

				if (n == 7)
					MeImp.add(MenSel);
			}
		}

		if (MeImp != null)
			MePS.add(MeImp);

		// Lists the image formats ImageIO can write and defaults TipoIMA to the index of "png"
		// when it is present.
		NomIMA = ImageIO.getWriterFormatNames();
		if (NomIMA == null) {
			TotNomIMA = 0;
		} else {
			TotNomIMA = NomIMA.length;
		}
		
		for (int k = 0; k < TotNomIMA ; k++) {
			if (NomIMA[k].compareTo("png") == 0)
				ParmSis.TipoIMA = k;
		}

		MenOPC = new JMenuItem[3];
		MenIMA = new JMenuItem[TotNomIMA];
		MeCorreo = null;

		// Mail slots: n 0–2 hold sender, server and password from Valor[15..17], and n 3 holds the
		// image format name from Valor[18].
		for (int n = 0; n < 4; n++) {
			DespOp = true;
			if (ParmSis.Valor[n + 15] != null) {
				if (n == 0) {
					ParmSis.Enviador = ParmSis.Valor[15];
					DespOp = ParmSis.IndDespOp[15];
				}

				if (n == 1) {
					ParmSis.Servidor = ParmSis.Valor[16];
					DespOp = ParmSis.IndDespOp[16];
				}

				if (n == 2) {
					ParmSis.Clave = ParmSis.Valor[17];
					DespOp = ParmSis.IndDespOp[17];
				}

				if (n == 3) {
					// The format name must match a writer name exactly, including case.
					for (int k = 0; k < TotNomIMA; k++) {
						if (ParmSis.Valor[18].compareTo(NomIMA[k]) == 0) {
							ParmSis.TipoIMA = k;
							DespOp = ParmSis.IndDespOp[18];
							break;
						}
					}
				}
			}

			if (DespOp) {
				if (MeCorreo == null)
					MeCorreo = new JMenu(ParmSis.Idioma ? "Correo" : "Mail");

				// Sender, server and password become plain items that open edit dialogs in
				// MenuEvento.
				if (n != 3) {
					MenOPC[n] = new JMenuItem(ParmSis.Idioma ? ParmSis.Opciones[n + 15]
							: ParmSis.OpcIng[n + 15]);
					MeCorreo.add(MenOPC[n]);
					MenOPC[n].addActionListener(PS);
				} else {
					// The format submenu is skipped when ImageIO offers no writers.
					if (TotNomIMA > 0) {
						MeIMA = new JMenu(ParmSis.Idioma ? ParmSis.Opciones[n + 15]
								: ParmSis.OpcIng[n + 15]);
						for (int k = 0; k < TotNomIMA; k++) {
							MenIMA[k] = new JMenuItem(NomIMA[k]);
							MeIMA.add(MenIMA[k]);
							MenIMA[k].addActionListener(PS);
						}
						MeCorreo.add(MeIMA);
					}
				}

			}
		}

		if (MeCorreo != null)
			MePS.add(MeCorreo);

		// The area menu is built only when ParmSis.Idioma is set, and its dialogs use Spanish text
		// only.
		if (ParmSis.Idioma) {
			MeArea = null;
			MenTA = new JMenuItem[8];
			for (int n = 0; n < 8; n++) {
				DespOp = true;

				if (ParmSis.Valor[n + 19] != null) {
					DespOp = ParmSis.IndDespOp[n + 19];
					// An invalid colour list leaves ColAT[n] null, while visibility still follows
					// IndDespOp.
					ParmSis.ColAT[n] = SacarColores(ParmSis.Valor[n + 19]);
				}

				if (DespOp) {
					if (MeArea == null)
						MeArea = new JMenu("Area");
					MenTA[n] = new JMenuItem(ParmSis.Opciones[n + 19]);
					MenTA[n].addActionListener(PS);
					MeArea.add(MenTA[n]);
				}
			}
			if (MeArea != null)
				MePS.add(MeArea);
		}

		// The Version item is always added last.
		MeVer = new JMenuItem("Version");
		MeVer.addActionListener(PS);
		MePS.add(MeVer);

		PS.setJMenuBar(MePS);
	}

	/**
	 * Matches the event source against the stored items in a fixed order. It returns true after a
	 * change to screen font, style, background or text colour, effects or screen size, and false
	 * for every other item or when nothing matches.
	 */
	public boolean MenuEvento(ActionEvent e, Pantalla PAN) {
		if (MILista != null) {
			for (int k = 0; k < LisNomF.length; k++) {
				if (e.getSource() == MILista[k]) {
					ParmSis.NomFont = LisNomF[k];
					ParmSis.Valor[0] = new String(LisNomF[k]);
					return true;
				}
			}
		}
		if (MIEstilo != null) {
			for (int k = 0; k < Estilo.length; k++) {
				if (e.getSource() == MIEstilo[k]) {
					ParmSis.EstFont = ParEstilo[k];
					ParmSis.Valor[1] = new String(Estilo[k]);
					return true;
				}
			}
		}
		// A background equal to the current text colour is refused; the event falls through and
		// the method ends up returning false.
		if (MIColFon != null) {
			for (int k = 0; k < Colores.length; k++) {
				if (e.getSource() == MIColFon[k]
						&& ParmSis.NumColLetras != k) {
					ParmSis.NumColFondo = k;
					ParmSis.Valor[2] = new String(Colores[k]);
					return true;
				}
			}
		}
		// Opens the effects dialog for the background (true) or the areas (false), seeded with the
		// current type and value; the chosen values come back through Regre.
		if (MIValEfe != null) {
			if (e.getSource() == MIValEfe[0] || e.getSource() == MIValEfe[1]) {
				DefEfe ef;
				if (e.getSource() == MIValEfe[0]) {
					ef = new DefEfe(PAN, this, true, ParmSis.TipoEfeF,
							ParmSis.ValEfeF);
				} else {
					ef = new DefEfe(PAN, this, false, ParmSis.TipoEfeP,
							ParmSis.ValEfeP);
				}
				ef.setEnabled(true);
				ef.setVisible(true);
				return true;
			}
		}
		// Same rule as for the background: the text colour must differ from the background.
		if (MIColLet != null) {
			for (int k = 0; k < Colores.length; k++) {
				if (e.getSource() == MIColLet[k]
						&& ParmSis.NumColFondo != k) {
					ParmSis.NumColLetras = k;
					ParmSis.Valor[4] = new String(Colores[k]);
					return true;
				}
			}
		}
		if (MITamP != null) {
			for (int k = 0; k < LetTam.length; k++) {
				if (e.getSource() == MITamP[k]) {
					ParmSis.NumTamP = k;
					// Fixed sizes store their label in Valor[5]; rcm opens a modal dialog instead,
					// and the method returns only after it closes.
					if (k > 0) {
						ParmSis.Valor[5] = new String(LetTam[k]);
					} else {
						final JDialog JD = new JDialog(PAN, ParmSis.Idioma ? "Opción RCM"
								: "Option RCM", true);
						JLabel JLR = new JLabel(ParmSis.Idioma ? "Renglones maximos"
								: "Max row");
						final JTextField JTR = new JTextField(
								String.valueOf(ParmSis.RenCol[0]), 3);
						JLabel JLC = new JLabel(ParmSis.Idioma ? "Columnas maximas"
								: "MaxColumn");
						final JTextField JTC = new JTextField(
								String.valueOf(ParmSis.RenCol[1]), 3);

						JPanel JPB = new JPanel();
						JButton JB = new JButton(ParmSis.Idioma ? "Aceptar"
								: "Accept");

						JB.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								String res;
								res = JTR.getText();
								if (res != null) {
									byte bres[] = res.trim().getBytes();
									ParmSis.RenCol[0] = ParmSis.SacarRCB(1,
											bres, 0, bres.length);
								}
								res = JTC.getText();
								if (res != null) {
									byte bres[] = res.trim().getBytes();
									ParmSis.RenCol[1] = ParmSis.SacarRCB(2,
											bres, 0, bres.length);
								}
								// Rebuilds the preset in the form the constructor reads back, for
								// example rows 25 and columns 80 give "rcm25-80".
								ParmSis.Valor[5] = "rcm"
										+ String.valueOf(ParmSis.RenCol[0])
										+ "-"
										+ String.valueOf(ParmSis.RenCol[1]);
								JD.dispose();
							}
						});

						JPB.setLayout(new BoxLayout(JPB, BoxLayout.X_AXIS));
						JPB.add(Box.createGlue());
						JPB.add(JB);
						JPB.add(Box.createGlue());

						JPanel JP = new JPanel(new GridLayout(5, 1));
						JP.add(JLR);
						JP.add(JTR);
						JP.add(JLC);
						JP.add(JTC);
						JP.add(JPB);

						JD.setContentPane(JP);
						JD.pack();
						JD.setLocationRelativeTo(PAN);
						JD.setVisible(true);
					}
					return true;
				}
			}
		}

		// The send mode is stored both as the live value and as its preset.
		if (MICB != null) {
			for (int k = 0; k < MICB.length; k++) {
				if (e.getSource() == MICB[k]) {
					ParmSis.Envio = VEnvio[k];
					ParmSis.Valor[6] = ParmSis.Envio;
					return false;
				}
			}
		}

		if (MeImp != null) {
			for (int n = 0; n < 8; n++) {

				if (n == 7 && e.getSource() == MenSel) {
					ParmSis.SelImp = MenSel.isSelected();
					// The preset is stored as "SI" or "NO" in every language, and the constructor
					// accepts both.
					ParmSis.Valor[n + 7] = ParmSis.SelImp ? "SI" : "NO";
					return false;
				}

				if (n == 5) {
					for (int k = 0; k < LisMargen.length; k++) {
						// Entries in MenNPM stay null when the margin menu is hidden, so no event
						// can match them.
						if (e.getSource() == MenNPM[k]) {
							ParmSis.PorMargen = k * 2d / 10d;
							ParmSis.Valor[n + 7] = LisMargen[k];
							return false;
						}
					}
				}

				if (n < 5) {
					for (int k = 0; k < LisNomF.length; k++) {
						if (e.getSource() == MenNFI[n][k]) {
							ParmSis.NomFontImp[n] = LisNomF[k];
							ParmSis.Valor[n + 7] = LisNomF[k];
							return false;
						}
					}
				}
			}
		}

		// Modal dialog for direct printing. It edits the directory, the printer name and the four
		// flags named by the I, F, A and U preset letters, and Accept writes all six back.
		if (e.getSource() == MeImpDir) {

			final JDialog JD = new JDialog(PAN,
					ParmSis.Idioma ? "Propiedades de impresion directa"
							: "Low Level properties", true);
			JPanel JP = new JPanel(new GridLayout(5, 1));

			JLabel JLD = new JLabel(
					ParmSis.Idioma ? "Directorio del archivo de impresion"
							: "Print file directory");
			final JTextField JTD = new JTextField(ParmSis.DirImpDir, 30);
			JLabel JLN = new JLabel(ParmSis.Idioma ? "Nombre de la impresora"
					: "Print name");
			final JTextField JTN = new JTextField(ParmSis.NomImpDir, 30);
			JPanel JPB = new JPanel();
			JPB.setLayout(new BoxLayout(JPB, BoxLayout.X_AXIS));
			JButton JB = new JButton(ParmSis.Idioma ? "Aceptar" : "Accept");
			final JCheckBox JCBI = new JCheckBox(
					ParmSis.Idioma ? "I=FF inicial si lo hay" : "Initial FF",
					ParmSis.InicioFF);
			final JCheckBox JCBF = new JCheckBox(
					ParmSis.Idioma ? "F=No poner FF final" : "Not final FF",
					ParmSis.FinalNoFF);
			final JCheckBox JCBA = new JCheckBox(
					ParmSis.Idioma ? "A=Solo archivo" : "Only file",
					ParmSis.SoloArchivo);
			final JCheckBox JCBU = new JCheckBox("U=UTF16", ParmSis.UTF16);

			JB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String res;
					res = JTD.getText();
					if (res != null)
						ParmSis.DirImpDir = res;
					res = JTN.getText();
					if (res != null)
						ParmSis.NomImpDir = res;
					ParmSis.InicioFF = JCBI.isSelected();
					ParmSis.FinalNoFF = JCBF.isSelected();
					ParmSis.SoloArchivo = JCBA.isSelected();
					ParmSis.UTF16 = JCBU.isSelected();
					JD.dispose();
				}
			});

			JPB.add(JCBI);
			JPB.add(JCBF);
			JPB.add(JCBA);
			JPB.add(JCBU);
			JPB.add(Box.createGlue());
			JPB.add(JB);
			JPB.add(Box.createGlue());

			JP.add(JLD);
			JP.add(JTD);

			JP.add(JLN);
			JP.add(JTN);

			JP.add(JPB);

			JD.setContentPane(JP);
			JD.pack();
			JD.setLocationRelativeTo(PAN);
			JD.setVisible(true);

			return false;
		}

		// Without the image there is nothing to show, so the item does nothing.
		if (e.getSource() == MeVer) {
			if (ImaURL == null)
				return false;
			JDialog JD = new JDialog(PAN, "Version JAR 7.39", true);
			JPanel JP = new JPanel(new GridLayout(1, 1));
			JLabel JL = new JLabel(ImaVer);
			JP.add(JL);
			JD.setContentPane(JP);
			JD.pack();
			JD.setLocationRelativeTo(PAN);
			JD.setVisible(true);

			return false;
		}

		for (int n = 0; n < 3; n++) {
			if (e.getSource() == MenOPC[n]) {
				// Entry 0 edits the sender address, which is trimmed and lowercased before it is
				// stored in Enviador and Valor[15].
				if (n == 0) {
					final JDialog JD = new JDialog(PAN,
							ParmSis.Idioma ? "Propiedades del correo"
									: "Mail properties", true);
					JPanel JP = new JPanel(new GridLayout(3, 1));
					JLabel JL = new JLabel(
							ParmSis.Idioma ? "Direccion de correo del enviador"
									: "From address");
					final JTextField JT = new JTextField(ParmSis.Enviador, 30);
					JPanel JPB = new JPanel();
					JPB.setLayout(new BoxLayout(JPB, BoxLayout.X_AXIS));
					JButton JB = new JButton(ParmSis.Idioma ? "Aceptar"
							: "Accept");
					JB.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String res;
							res = JT.getText();
							if (res != null) {
								res = res.trim();
								res = res.toLowerCase();
								ParmSis.Enviador = res;
								ParmSis.Valor[15] = res;
							}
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
					JD.setLocationRelativeTo(PAN);
					JD.setVisible(true);

					return false;
				}
				if (n == 1) {
					final JDialog JD = new JDialog(PAN,
							ParmSis.Idioma ? "Propiedades del correo"
									: "Mail properties", true);
					JPanel JP = new JPanel(new GridLayout(3, 1));
					JLabel JL = new JLabel(
							ParmSis.Idioma ? "Servidor SMTP del correo"
									: "STMP host");
					final JTextField JT = new JTextField(ParmSis.Servidor, 30);
					JPanel JPB = new JPanel();
					JPB.setLayout(new BoxLayout(JPB, BoxLayout.X_AXIS));
					JButton JB = new JButton(ParmSis.Idioma ? "Aceptar"
							: "Accept");
					JB.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String res;
							res = JT.getText();
							if (res != null) {
								res = res.trim();
								// Server text starting with "archivo=" keeps its case; any other
								// server name is lowercased.
								if (!res.startsWith("archivo="))
									res = res.toLowerCase();
								ParmSis.Servidor = res;
								ParmSis.Valor[16] = res;
							}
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
					JD.setLocationRelativeTo(PAN);
					JD.setVisible(true);

					return false;
				}
				if (n == 2) {
					final JDialog JD = new JDialog(PAN,
							ParmSis.Idioma ? "Propiedades del correo"
									: "Mail properties", true);
					JPanel JP = new JPanel(new GridLayout(3, 1));
					JLabel JL = new JLabel(
							ParmSis.Idioma ? "Clave o contraseña de autenticación"
									: "Password");
					final JPasswordField JT = new JPasswordField(ParmSis.Clave, 30);
					JPanel JPB = new JPanel();
					JPB.setLayout(new BoxLayout(JPB, BoxLayout.X_AXIS));
					JButton JB = new JButton(ParmSis.Idioma ? "Aceptar"
							: "Accept");
					JB.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String res;
							// The password is read from the password field's characters, trimmed,
							// and stored in Clave and Valor[17].
							res = new String(JT.getPassword());
							if (res != null) {
								res = res.trim();
								ParmSis.Clave = res;
								ParmSis.Valor[17] = res;
							}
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
					JD.setLocationRelativeTo(PAN);
					JD.setVisible(true);

					return false;
				}
			}
		}

		// Picking a format stores only its index into NomIMA.
		if (TotNomIMA > 0) {
			for (int k = 0; k < TotNomIMA; k++) {
				if (e.getSource() == MenIMA[k]) {
					ParmSis.TipoIMA = k;
					return false;
				}
			}
		}
		
		// Opens the colour dialog for area k, whose text field is prefilled with the current
		// preset or a single space.
		if (MeArea != null) {
			for (int k = 0; k < 8; k++) {
				if (e.getSource() == MenTA[k]) {
					final int sub = k;
					final JDialog JD = new JDialog(PAN,
							"Colores del area de " + ParmSis.Opciones[k + 19],
							true);
					JPanel JP = new JPanel(new GridLayout(11, 1));
					JLabel JL1 = new JLabel(
							"Siete nombres de color separados por una coma, primeros tres obligatorios:",
							SwingConstants.LEFT);
					JLabel JL2 = new JLabel(
							"Nombre de color de fondo del área.",
							SwingConstants.LEFT);
					JLabel JL3 = new JLabel(
							"Nombre del color del fondo y de las letras para los letreros.",
							SwingConstants.LEFT);
					JLabel JL4 = new JLabel(
							"Igual para las variables que se leen y para las variables que se escriben.",
							SwingConstants.LEFT);
					final JTextField JT = new JTextField(
							(ParmSis.Valor[k + 19] != null ? ParmSis.Valor[k + 19]
									: " "), 35);
					JPanel JPB = new JPanel();
					JPB.setLayout(new BoxLayout(JPB, BoxLayout.X_AXIS));
					JButton JB = new JButton("Aceptar");
					JPB.add(Box.createGlue());
					JPB.add(JB);
					JPB.add(Box.createGlue());
					JLabel JL5 = new JLabel(" ", SwingConstants.LEFT);
					JLabel JL6 = new JLabel(
							"Agrege un color al final de la lista, seleccionelo:",
							SwingConstants.LEFT);
					JPanel JPC1 = new JPanel();
					JPC1.setLayout(new BoxLayout(JPC1, BoxLayout.X_AXIS));
					JPanel JPC2 = new JPanel();
					JPC2.setLayout(new BoxLayout(JPC2, BoxLayout.X_AXIS));
					JButton JBC[];
					JBC = new JButton[16];
					JPC1.add(Box.createGlue());
					for (int n1 = 0; n1 < 16; n1++) {
						JBC[n1] = new JButton(Colores[n1]);
						if (n1 < 8)
							JPC1.add(JBC[n1]);
						else
							JPC2.add(JBC[n1]);
					}
					JPC1.add(Box.createGlue());

					// One listener serves Accept and all sixteen colour buttons, telling them
					// apart by event source.
					ActionListener AL = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (e.getSource() == JB) {
								String res;
								res = JT.getText().trim();
								boolean NoHayErrC=true;
								// The typed text is stored in Valor even when it is invalid; in
								// that case ColAT becomes null and the dialog stays open for
								// correction.
								if (res != null) {
									ParmSis.ColAT[sub] = SacarColores(res);
									if (ParmSis.ColAT[sub] == null)
										NoHayErrC=false;
									ParmSis.Valor[sub + 19] = res;
								}
								if (NoHayErrC)
									JD.dispose();
							}
							for (int n1 = 0; n1 < 16; n1++) {
								// A colour button appends its name, adding a comma unless the
								// field is empty.
								if (e.getSource() == JBC[n1]) {
									String res = JT.getText().trim();
									if (res.length() == 0)
										JT.setText(Colores[n1]);
									else
										JT.setText(res + "," + Colores[n1]);
									break;
								}
							}
						}
					};

					JB.addActionListener(AL);
					for (int n1 = 0; n1 < 16; n1++) {
						JBC[n1].addActionListener(AL);
					}

					JP.add(JL1);
					JP.add(JL2);
					JP.add(JL3);
					JP.add(JL4);
					JP.add(JT);
					JP.add(JPB);
					JP.add(JL5);
					JP.add(new JSeparator());
					JP.add(JL6);
					JP.add(JPC1);
					JP.add(JPC2);

					JD.setContentPane(JP);
					JD.pack();
					JD.setLocationRelativeTo(PAN);
					JD.setVisible(true);

					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Called back with the effects dialog result. Nothing changes unless e is true; f picks
	 * background fields over area fields, and only an area change makes PS refresh through
	 * Actualiza.
	 */
	public void Regre(boolean e, boolean f, int ne, int ve) {
		if (e) {
			if (f) {
				ParmSis.ValEfeF = ve;
				ParmSis.TipoEfeF = ne;
			} else {
				ParmSis.ValEfeP = ve;
				ParmSis.TipoEfeP = ne;
				PS.Actualiza();
			}
		}
	}

}
